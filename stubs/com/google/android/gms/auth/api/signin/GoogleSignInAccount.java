// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin): a signed-in Google account. No sign-in succeeds on this machine,
// so none is ever made; not the real library.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(Set<Scope> grantedScopes) {
        this.grantedScopes = new HashSet<>(grantedScopes);
    }

    public Set<Scope> getGrantedScopes() {
        return Collections.unmodifiableSet(grantedScopes);
    }
}
