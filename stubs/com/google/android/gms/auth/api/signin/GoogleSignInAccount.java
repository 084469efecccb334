// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin): a Google account signed in to the app, with the scopes
// the user granted it (see internal.Storage for this device's account); not the real library.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final Set<Scope> grantedScopes;

    public GoogleSignInAccount(String id, String email, String displayName, Set<Scope> grantedScopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.grantedScopes = new HashSet<>(grantedScopes);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<Scope> getGrantedScopes() {
        return Collections.unmodifiableSet(grantedScopes);
    }
}
