/*
 * Holds the data of an account-link request (account name, ID token, server auth code, scopes, a
 * sign-in account and a pending intent) and carries it across a Parcel. Fields are final and set
 * once in the constructor. Equality and hashing both cover all six fields, and writeToParcel
 * writes the same six under tags 1 to 6.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.List;

public final class AccountLinkRequest extends ParcelableBase {
    /**
     * The Android Parcelable contract requires a static CREATOR field; it is what rebuilds
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<AccountLinkRequest> CREATOR = new tpi();
    public final String accountName;
    public final String idToken;
    public final String serverAuthCode;
    public final List scopes;
    public final PendingIntent pendingIntent;
    public final GoogleSignInAccount signInAccount;

    public AccountLinkRequest(String accountName, String idToken, String serverAuthCode, List scopes, GoogleSignInAccount signInAccount, PendingIntent pendingIntent) {
        this.accountName = accountName;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        // The scopes argument goes through dsc.l and the returned value is cast back to List
        // before it is stored.
        this.scopes = (List) dsc.l(scopes);
        this.pendingIntent = pendingIntent;
        this.signInAccount = signInAccount;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test, so equals(null) returns false.
        if (!(obj instanceof AccountLinkRequest)) {
            return false;
        }
        AccountLinkRequest accountLinkRequest = (AccountLinkRequest) obj;
        // Compares the six fields pairwise in declaration order and stops at the first mismatch.
        return ObjectsHelper.b(this.accountName, accountLinkRequest.accountName) && ObjectsHelper.b(this.idToken, accountLinkRequest.idToken) && ObjectsHelper.b(this.serverAuthCode, accountLinkRequest.serverAuthCode) && ObjectsHelper.b(this.scopes, accountLinkRequest.scopes) && ObjectsHelper.b(this.pendingIntent, accountLinkRequest.pendingIntent) && ObjectsHelper.b(this.signInAccount, accountLinkRequest.signInAccount);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so two equal requests always produce
        // the same hash code.
        return ObjectsHelper.c(this.accountName, this.idToken, this.serverAuthCode, this.scopes, this.pendingIntent, this.signInAccount);
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getIdToken() {
        return this.idToken;
    }

    public List getScopes() {
        return this.scopes;
    }

    public GoogleSignInAccount getSignInAccount() {
        return this.signInAccount;
    }

    public PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The value returned here marks where this object's block starts, and ParcelWriter.b at
        // the end closes that block; every field write must happen between these two calls.
        int start = ParcelWriter.a(parcel);
        ParcelWriter.E(parcel, 1, getAccountName(), false);
        ParcelWriter.E(parcel, 2, getIdToken(), false);
        // serverAuthCode has no getter in this class, so the field is read directly.
        ParcelWriter.E(parcel, 3, this.serverAuthCode, false);
        ParcelWriter.G(parcel, 4, getScopes(), false);
        // The flags argument i is passed on to the nested Parcelable values so they are written
        // under the same flags.
        ParcelWriter.C(parcel, 5, getSignInAccount(), i, false);
        ParcelWriter.C(parcel, 6, getPendingIntent(), i, false);
        ParcelWriter.b(parcel, start);
    }
}
