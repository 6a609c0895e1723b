// Stand-in for the SurveyMonkey Android SDK (SMError): no survey is fetched, so none is ever made.
package com.surveymonkey.surveymonkeyandroidsdk.utils

class SMError private constructor()
