// STAND-IN: the app's sign-in service for user accounts is an outside service that is not rebuilt
// here. This plain stand-in keeps the accounts on this device, in a private preferences file, so
// that the account screens can run. It is no part of the real service.
package account;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SignInService {

    private final SharedPreferences accounts;

    public SignInService(Context context) {
        accounts = context.getSharedPreferences("sign-in-stand-in", Context.MODE_PRIVATE);
    }

    /** The account's hash for this email, or null when no account has it. */
    public String findAccount(String email) {
        String hash = digest(email.trim().toLowerCase(Locale.ROOT));
        return accounts.contains(hash + ".email") ? hash : null;
    }

    public boolean signUp(String name, String email, String password) {
        if (findAccount(email) != null) {
            return false;
        }
        String hash = digest(email.trim().toLowerCase(Locale.ROOT));
        accounts.edit().putString(hash + ".email", email.trim()).putString(hash + ".name", name)
                .putString(hash + ".password", digest(password)).putString("signed-in", hash).commit();
        return true;
    }

    public boolean signIn(String hash, String password) {
        if (!digest(password).equals(accounts.getString(hash + ".password", null))) {
            return false;
        }
        accounts.edit().putString("signed-in", hash).commit();
        return true;
    }

    public boolean isSignedIn() { return accounts.contains("signed-in"); }

    public String getEmail() { return field("email"); }

    public String getName() { return field("name"); }

    public void signOut() { accounts.edit().remove("signed-in").commit(); }

    public boolean changePassword(String current, String next) {
        if (!isSignedIn() || !digest(current).equals(field("password"))) {
            return false;
        }
        accounts.edit().putString(key("password"), digest(next)).commit();
        return true;
    }

    public void changeProfile(String name) {
        accounts.edit().putString(key("name"), name).commit();
    }

    public boolean deleteAccount(String password) {
        if (!isSignedIn() || !digest(password).equals(field("password"))) {
            return false;
        }
        accounts.edit().remove(key("email")).remove(key("name")).remove(key("password")).remove("signed-in").commit();
        return true;
    }

    private String key(String name) { return accounts.getString("signed-in", "") + "." + name; }

    private String field(String name) { return accounts.getString(key(name), ""); }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
