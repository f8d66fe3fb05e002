// Stand-in for firebase-auth's FirebaseAuth (firebase-auth is not served here): a plain email/password sign-in that keeps its accounts in memory, one account book per FirebaseApp.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> instances = new HashMap<>();

    private final Map<String, String[]> accounts = new HashMap<>(); // email -> {password, uid}
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app.getName(), name -> new FirebaseAuth());
    }

    /**
     * Unlike Firebase, which rejects a password under six characters or a malformed email, this
     * accepts any email and password, and an email already in use fails with IllegalStateException
     * rather than FirebaseAuthUserCollisionException.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use by another account."));
        }
        accounts.put(email, new String[] {password, UUID.randomUUID().toString().replace("-", "")});
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accounts.get(email);
        if (account == null || !account[0].equals(password)) {
            return Tasks.forException(new IllegalArgumentException("The email address or the password is wrong."));
        }
        FirebaseUser user = new FirebaseUser(account[1], email);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
