package com.daldevio.auth.createaccount

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Immutable
import com.daldevio.datasources.CustomerData
import com.daldevio.datasources.entity.auth.LoginType
import kotlinx.serialization.Serializable

/**
 * Data class representing information to be collected during the account creation process.
 *
 * @property email The email address of the new account.
 * @property customerData Details regarding the customer.
 * @property loginType The method used for login.
 */
@Serializable
@Immutable
sealed class CreateAccountFlowData : Parcelable {
    abstract val email: String
    abstract val customerData: CustomerData?
    abstract val loginType: LoginType

    /**
     * Data class representing the information required for creating an account using email and password.
     *
     * @property sessionId The session id of the registration.
     * @property confirmationCode The confirmation code.
     */
    @Serializable
    @Immutable
    data class EmailPassword(
        override val email: String,
        val sessionId: String,
        val confirmationCode: String,
        override val customerData: CustomerData?,
    ) : CreateAccountFlowData() {
        /**
         * The login type is not parcelled, because this variant always reports EMAIL_AND_PASSWORD.
         */
        override val loginType: LoginType
            get() = LoginType.EMAIL_AND_PASSWORD

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order (email, sessionId, confirmationCode, customerData) must match the read
         * order in CREATOR.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(email)
            dest.writeString(sessionId)
            dest.writeString(confirmationCode)
            // A null customerData is written as a null marker and read back as null.
            dest.writeParcelable(customerData, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<EmailPassword> = object : Parcelable.Creator<EmailPassword> {
                override fun createFromParcel(parcel: Parcel): EmailPassword {
                    return EmailPassword(
                        email = parcel.readString()!!,
                        sessionId = parcel.readString()!!,
                        confirmationCode = parcel.readString()!!,
                        customerData = parcel.readParcelable(EmailPassword::class.java.classLoader),
                    )
                }

                override fun newArray(size: Int): Array<EmailPassword?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Data class representing the information required for creating an account using a social login.
     *
     * @property cognitoUsername The Cognito username.
     */
    @Serializable
    @Immutable
    data class SocialLogin(
        override val email: String,
        override val loginType: LoginType,
        val cognitoUsername: String,
        override val customerData: CustomerData?,
        val isUnfinishedSignUp: Boolean = false,
    ) : CreateAccountFlowData() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in the same order createFromParcel reads them, so any reordering or
         * new field must change both sides together.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(email)
            dest.writeParcelable(loginType, flags)
            dest.writeString(cognitoUsername)
            dest.writeParcelable(customerData, flags)
            // The flag is stored as 1 or 0 because the reader treats any nonzero int as true.
            dest.writeInt(if (isUnfinishedSignUp) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SocialLogin> = object : Parcelable.Creator<SocialLogin> {
                override fun createFromParcel(parcel: Parcel): SocialLogin {

                    // Each !! throws if the parcel holds null where a required field is expected.
                    // The writer always writes these fields non-null.
                    return SocialLogin(
                        email = parcel.readString()!!,
                        loginType = parcel.readParcelable(SocialLogin::class.java.classLoader)!!,
                        cognitoUsername = parcel.readString()!!,
                        customerData = parcel.readParcelable(SocialLogin::class.java.classLoader),
                        isUnfinishedSignUp = parcel.readInt() != 0,
                    )
                }

                override fun newArray(size: Int): Array<SocialLogin?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Checks if the login type involves social login.
     */
    fun isSocialLogin() = loginType != LoginType.EMAIL_AND_PASSWORD
}
