/*
 * Connects screens to shared app data, locale direction, view model creation and event streams.
 * The ViewExtensions object holds the Java-static versions, and the top-level functions forward
 * into it so Kotlin callers can use plain extension syntax. View models come from a
 * ViewModelProvider built over a caller-chosen store, with a factory that defaults to
 * DefaultViewModelProducer. The LiveData and PublishSubject helpers pass only non-null values to
 * the callback, and the LiveData one clears the value after each delivery.
 */
package com.zoho.desk.platform.sdk.util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zoho.desk.platform.sdk.data.AppDataStore
import com.zoho.desk.platform.sdk.data.DataHolder
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import kotlin.reflect.KClass

object ViewExtensions {

    @JvmStatic
    fun withData(key : String?, block: (DataHolder) -> Unit) {
        // A null key skips the block entirely; otherwise the block receives the DataHolder stored
        // for that key.
        key?.let {
            AppDataStore.getInstance().getAppData(key).let(block)
        }
    }

    @JvmStatic
    fun applyLocaleToViews(vararg views: View?) {
        // With no locale set, no view is changed; null entries in views are skipped as well.
        val locale = AppDataStore.getInstance().locale ?: return

        views.forEach { view ->
            view?.let {
                ClassicViewUtils.applyLocaleDirection(view, locale)
            }
        }
    }

    @JvmStatic
    fun <VM : ViewModel> Fragment.createViewModel(
        viewModelClass: KClass<VM>,
        storeProducer: (() -> ViewModelStore),
        factoryProducer: (() -> ViewModelProvider.Factory)? = null
    ): VM {
        // The producer is always invoked, but ViewModelProvider only uses the factory when the
        // store holds no instance of this class yet. Repeated calls with the same store therefore
        // return the same view model.
        val factory = factoryProducer?.invoke() ?: DefaultViewModelProducer.instance.invoke()
        val store = storeProducer.invoke()
        return ViewModelProvider(store, factory)[viewModelClass.java]
    }

    @JvmStatic
    fun <T: Any?> LiveData<T>.observeNonNull(lifecycleOwner: LifecycleOwner, onNonNullData: (T) -> Unit) {
        this.observe(lifecycleOwner) {
            // Setting the value to null runs this observer again, and the null check then ignores
            // it. A LiveData that is not a MutableLiveData keeps its value.
            if(it != null) {
                onNonNullData(it)
                // Consume the value so it is delivered only once
                (this as? MutableLiveData)?.value = null
            }
        }
    }

    @JvmStatic
    fun <T: Any?> PublishSubject<T>.subscribeNonNull(disposable: CompositeDisposable, onNonNullData: (T) -> Unit) {
        // Items reach the callback on the Android main thread. Clearing or disposing the composite
        // stops delivery.
        disposable.add(this.observeOn(AndroidSchedulers.mainThread()).subscribe {
            it?.let(onNonNullData)
        })
    }

}

// Callers import these by their plain names.
fun <VM : ViewModel> Fragment.createViewModel(viewModelClass: KClass<VM>, storeProducer: (() -> ViewModelStore),
    factoryProducer: (() -> ViewModelProvider.Factory)? = null): VM =
    with(ViewExtensions) { this@createViewModel.createViewModel(viewModelClass, storeProducer, factoryProducer) }
/**
 * The with block brings ViewExtensions' member extensions into scope, so the call goes to them and
 * not back into this top-level function.
 */
fun <T: Any?> LiveData<T>.observeNonNull(lifecycleOwner: LifecycleOwner, onNonNullData: (T) -> Unit) =
    with(ViewExtensions) { this@observeNonNull.observeNonNull(lifecycleOwner, onNonNullData) }
fun <T: Any?> PublishSubject<T>.subscribeNonNull(disposable: CompositeDisposable, onNonNullData: (T) -> Unit) =
    with(ViewExtensions) { this@subscribeNonNull.subscribeNonNull(disposable, onNonNullData) }
/**
 * Another name for observeNonNull, so each value is cleared after it is delivered.
 */
fun <T: Any?> LiveData<T>.observeEvent(lifecycleOwner: LifecycleOwner, onNonNullData: (T) -> Unit) = observeNonNull(lifecycleOwner, onNonNullData)
/**
 * Another name for subscribeNonNull. Nothing is cleared here, because a PublishSubject holds no
 * current value.
 */
fun <T: Any?> PublishSubject<T>.subscribeEvent(disposable: CompositeDisposable, onNonNullData: (T) -> Unit) = subscribeNonNull(disposable, onNonNullData)
// The screens also create their view models in these forms.
@JvmName("createViewModelFor")
fun <VM : ViewModel> createViewModel(fragment: Fragment, viewModelClass: KClass<VM>, storeProducer: () -> ViewModelStore,
    factoryProducer: (() -> ViewModelProvider.Factory)? = null): VM = fragment.createViewModel(viewModelClass, storeProducer, factoryProducer)
/**
 * Scopes the view model to this fragment's own viewModelStore and takes the class from the reified
 * type argument.
 */
inline fun <reified VM : ViewModel> Fragment.createViewModel(noinline factoryProducer: () -> ViewModelProvider.Factory): VM =
    createViewModel(VM::class, { viewModelStore }, factoryProducer)
