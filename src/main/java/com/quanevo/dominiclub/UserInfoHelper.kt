/*
 * Finds the club user id by asking, in order, each content provider that
 * DCContentProvider.getDCContentProviders returns. It keeps a DBHelper on the last source opened,
 * and the companion's reads and writes go through that helper. The constructor registers itself as
 * the single instance and starts the search. Each DBHelper callback either stops at the first
 * provider holding an id or advances an index and tries the next. When the list runs out, the
 * app's own content URI is opened and the completion callback fires. Deleting walks the same list
 * with a separate index, removing the id from each provider before finishing on the own URI.
 */
package com.quanevo.dominiclub

import android.content.Context
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class UserInfoHelper {
  private var m_dbHelper : DBHelper? = null
  private var m_onComplete: () -> Unit
  /**
   * This is the index for the delete walk, kept apart from the search index so deleting does not
   * move the search position. deleteUserId resets it to 0 before each run.
   */
  private var m_crtContentProviderToDeleteFrom = 0
  private var m_crtContentProvider = 0
  private var m_contentProviders : ArrayList<String> = ArrayList<String>()

  companion object staticFields {
    // Set by the constructor, so the newest UserInfoHelper replaces any earlier one. Until one
    // exists, every companion lookup returns empty or does nothing.
    private var m_instance : UserInfoHelper? = null
    // Invoked only when an id is taken from a provider that is not ours.
    private var m_callbackFindUser : (() -> Unit)? = null
    private var m_isNewcomer = false

    private val instance: UserInfoHelper?
      get() {
        return m_instance
      }

    fun getCrtUserId() : String {
      // Reads through whichever DBHelper the instance currently holds, which during a walk may be
      // a sibling provider. A null at any step gives an empty string.
      return instance?.m_dbHelper?.getValue(DBHelper.staticFields.dbKeys.USER_ID.get_key()) ?: ""
    }

    @JvmStatic
    fun isLoggedIn() : Boolean {
      return getCrtUserId().isNotEmpty()
    }

    fun saveUserId(userId: String) {
      // Writes through the current DBHelper; with no instance or helper the call is skipped
      // without notice.
      return instance?.m_dbHelper?.setValue(DBHelper.staticFields.dbKeys.USER_ID.get_key(), userId) ?: Unit
    }

    fun deleteUserId(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
      // Without an instance, onComplete is never invoked.
      if (instance === null) {
        return
      }

      instance?.m_crtContentProviderToDeleteFrom = 0
      instance?.removeUserIdFromContentProviders(fragmentActivity, onComplete)
    }

    @JvmStatic
    fun setCallbackFindUserStatic(onCompleteLocal: () -> Unit) {
      m_callbackFindUser = onCompleteLocal
    }


    fun getCrtFirebaseUser() : FirebaseUser? {
      return FirebaseAuth.getInstance(Helper.dominiClubFirebaseInstance).currentUser
    }

    /** True while no club user id is stored (nobody signed in, here or in a sibling game). */
    fun isUserAnonymous() : Boolean {
      return getCrtUserId().isEmpty()
    }

    /** Takes the signed-in Firebase user, if any, as the club user. */
    fun updateUserIdAndInfo(context: Context, onComplete: () -> Unit) {
      val firebaseUser = getCrtFirebaseUser()
      // Writes only when the Firebase uid differs from the stored id. onComplete runs either way,
      // including when no Firebase user is signed in.
      if (firebaseUser != null && firebaseUser.uid != getCrtUserId()) {
        saveUserId(firebaseUser.uid)
      }
      onComplete()
    }

    fun saveAndSetIsNewcomer(context: Context, isNewcomer: Boolean) {
      m_isNewcomer = isNewcomer
      // Persisted in shared preferences named after the content-provider database, besides the
      // in-memory flag.
      context.getSharedPreferences(DCContentProvider.Companion.dbStuff.m_dbName, Context.MODE_PRIVATE)
        .edit().putBoolean("isNewcomer", isNewcomer).apply()
    }
  }

  constructor(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
    m_onComplete = onComplete
    // m_instance is set before the search starts, so companion calls made from the DBHelper
    // callbacks reach this object.
    m_instance = this
    m_contentProviders = DCContentProvider.getDCContentProviders(fragmentActivity)
    Helper.runOnMainThread {
      findUserIdFromContentProviders(fragmentActivity)
    }
  }

  private fun findUserIdFromContentProviders(fragmentActivity: FragmentActivity) {
    // getOrNull turns running past the end of the list into the stop condition instead of an
    // exception.
    val file = m_contentProviders.getOrNull(m_crtContentProvider)

    if (file === null) {
      // Reached when every provider has been checked without an id; the helper is left on our own
      // content URI and loading completes.
      m_dbHelper = DBHelper(fragmentActivity, DCContentProvider.Companion.contentProviderStuff.getContentUri()) {
        continueLoading()
      }
      return
    }

    val uri = Uri.parse(file)
    m_dbHelper = DBHelper(fragmentActivity, uri) {
      val userId = m_dbHelper?.getValue(DBHelper.staticFields.dbKeys.USER_ID.get_key())

      // For a provider that is not ours, saveUserId writes through m_dbHelper, which at this point
      // is the helper for that same provider, and then the find callback fires. The search stops
      // here, and m_dbHelper stays on this provider.
      if (userId !== null) {
        if (!DCContentProvider.isOurProvider(file)) {
          staticFields.saveUserId(userId)
          m_callbackFindUser?.invoke()
        }
        continueLoading()
      } else {
        continueFindUserId(fragmentActivity)
      }
    }
  }

  private fun removeUserIdFromContentProviders(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
    val file = m_contentProviders.getOrNull(m_crtContentProviderToDeleteFrom)
    if (file === null) {
      m_dbHelper = DBHelper(fragmentActivity, DCContentProvider.Companion.contentProviderStuff.getContentUri()) {
        onComplete()
      }
      return
    }

    val uri = Uri.parse(file)
    m_dbHelper = DBHelper(fragmentActivity, uri) {
      val userId = m_dbHelper?.getValue(DBHelper.staticFields.dbKeys.USER_ID.get_key())

      // removeValue is called only when a value was read. Either way the index advances and the
      // next provider is opened.
      if (userId !== null) {
        m_dbHelper?.removeValue(DBHelper.staticFields.dbKeys.USER_ID.get_key())
      }

      m_crtContentProviderToDeleteFrom++
      removeUserIdFromContentProviders(fragmentActivity, onComplete)
    }
  }

  private fun continueFindUserId(fragmentActivity: FragmentActivity) {
    m_crtContentProvider++
    findUserIdFromContentProviders(fragmentActivity)
  }

  private fun continueLoading() {
    // Runs once when the search ends, whether or not an id was found.
    m_onComplete()
  }
}
