// Stand-in for recaptcha (RecaptchaAction): only the type is named by the project's code.
package com.google.android.recaptcha

class RecaptchaAction private constructor()
