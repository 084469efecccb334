// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.internal): this device's Google account and this
// app's sign-in with it, kept in the app's preferences. The account is made on its first use (a random id, a plain name
// and e-mail), so every later sign-in is the same account; the scopes the user granted the app are kept with it; not the
// real library.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Storage {

    private static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private Storage() {}

    /** The account signed in to this app, with the scopes granted to it; null until the user allowed a sign-in. */
    public static GoogleSignInAccount signedIn(Context context) {
        SharedPreferences kept = kept(context);
        return kept.getBoolean("signedIn", false) ? account(kept, kept.getStringSet("scopes", Collections.emptySet())) : null;
    }

    /** This device's Google account, as the consent screen names it (made on its first use). */
    public static GoogleSignInAccount deviceAccount(Context context) {
        return account(kept(context), Collections.emptySet());
    }

    /** Signs the device's account in to this app, granting the scopes on top of those granted before. */
    public static GoogleSignInAccount signIn(Context context, String... scopes) {
        SharedPreferences kept = kept(context);
        Set<String> granted = new HashSet<>(kept.getStringSet("scopes", Collections.emptySet()));
        granted.addAll(Arrays.asList(scopes));
        kept.edit().putBoolean("signedIn", true).putStringSet("scopes", granted).apply();
        return account(kept, granted);
    }

    /** The result a sign-in screen hands back for the account. */
    public static Intent result(GoogleSignInAccount account) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : account.getGrantedScopes()) {
            scopes.add(scope.getScopeUri());
        }
        Bundle b = new Bundle();
        b.putString("id", account.getId());
        b.putString("email", account.getEmail());
        b.putString("name", account.getDisplayName());
        b.putStringArrayList("scopes", scopes);
        return new Intent().putExtra(SignInHubActivity.EXTRA_STATUS_CODE, 0).putExtra(EXTRA_ACCOUNT, b);
    }

    /** The account in a sign-in screen's result; null when it has none. */
    public static GoogleSignInAccount fromResult(Intent data) {
        Bundle b = data.getBundleExtra(EXTRA_ACCOUNT);
        return b == null ? null : new GoogleSignInAccount(b.getString("id"), b.getString("email"), b.getString("name"),
                scopes(b.getStringArrayList("scopes")));
    }

    private static SharedPreferences kept(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    private static GoogleSignInAccount account(SharedPreferences kept, Set<String> granted) {
        String id = kept.getString("id", null);
        if (id == null) {
            // a Google account id is a number of 21 digits
            StringBuilder digits = new StringBuilder("1");
            SecureRandom random = new SecureRandom();
            while (digits.length() < 21) {
                digits.append(random.nextInt(10));
            }
            id = digits.toString();
            kept.edit().putString("id", id).putString("name", "Google user " + id.substring(17))
                    .putString("email", "user" + id.substring(15) + "@gmail.com").apply();
        }
        return new GoogleSignInAccount(id, kept.getString("email", ""), kept.getString("name", ""), scopes(granted));
    }

    private static Set<Scope> scopes(Iterable<String> uris) {
        Set<Scope> scopes = new HashSet<>();
        for (String uri : uris) {
            scopes.add(new Scope(uri));
        }
        return scopes;
    }
}
