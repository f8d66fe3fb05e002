// Stand-in for firebase-auth's AuthResult (firebase-auth is not served here): the result of a sign-in or sign-up.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
