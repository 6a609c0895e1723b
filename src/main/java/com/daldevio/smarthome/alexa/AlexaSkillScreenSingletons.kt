/*
 * Holds composable lambdas as fields of one object, so each is created once and reused. Some
 * render a button label, text, a spinner or an icon in a receiver scope; the rest render whole
 * Alexa linking screens with a fixed status and empty callbacks.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.runtime.Composable
import unnamed.ButtonText
import unnamed.DrawableIds
import unnamed.LinkStatus
import unnamed.StringIds
import unnamed.UnderlinedButtonTextNew
import unnamed.a8e
import unnamed.fbc
import unnamed.mq
import unnamed.pvg
import unnamed.qp8
import unnamed.v7d
import unnamed.xeg
import unnamed.yq

object AlexaSkillScreenSingletons {
	val linkSkillButtonLambda: @Composable a8e.() -> Unit = {
		ButtonText(xeg.d(StringIds.link_alexa_link_skill_btn))
	}
	
	val learnMoreButtonLambda: @Composable a8e.() -> Unit = {
		UnderlinedButtonTextNew(
			xeg.d(StringIds.link_alexa_learn_more_btn)
		)
	}
	
	/**
	 * The caller passes the text to show as it, so one lambda serves every string.
	 */
	val animatedContentLambda: @Composable mq.(String) -> Unit = {
		pvg.b(
			text = it, style = v7d.c().b()
		)
	}
	
	val animatedVisibilityLambda: @Composable yq.() -> Unit = {
		ProgressSpinner()
	}
	
	val linkCompleteIconLambda: @Composable yq.() -> Unit = {
		qp8.b(
			painter = fbc.c(DrawableIds.ic_circle_check),
			contentDescription = xeg.d(StringIds.alexa_linking_complete)
		)
	}
	
	/**
	 * The callback is empty, so the screen's action does nothing here.
	 */
	val callbackButtonLambda: @Composable () -> Unit = {
		InitialProgressScreen({})
	}
	
	/**
	 * All three callbacks are empty; inProgressLambda and completeLambda differ only in the
	 * LinkStatus.
	 */
	val notStartedLambda: @Composable () -> Unit = {
		linkAlexaAccountScreen(LinkStatus.NOT_STARTED, {}, {}, {})
	}
	
	val inProgressLambda: @Composable () -> Unit = {
		linkAlexaAccountScreen(LinkStatus.IN_PROGRESS, {}, {}, {})
	}
	
	/**
	 * The three auth lambdas pass false and four empty callbacks; only the AlexaAuthState changes.
	 */
	val notStartedAuthLambda: @Composable () -> Unit = {
		AlexaSkillContent(AlexaAuthState.NotStarted, false, {}, {}, {}, {})
	}
	
	val completeAuthLambda: @Composable () -> Unit = {
		AlexaSkillContent(AlexaAuthState.Complete, false, {}, {}, {}, {})
	}
	
	val obtainingResourcesAuthLambda: @Composable () -> Unit = {
		AlexaSkillContent(AlexaAuthState.ObtainingResources, false, {}, {}, {}, {})
	}
	
	val completeLambda: @Composable () -> Unit = {
		linkAlexaAccountScreen(LinkStatus.COMPLETE, {}, {}, {})
	}
	
	/**
	 * The title is a literal rather than a StringIds lookup, and onClick does nothing.
	 */
	val unlinkAlexaLambda: @Composable () -> Unit = {
		UnlinkAlexaItem(
			title = "Unlink Alexa",
			imageId = DrawableIds.ic_sign_out,
			onClick = {}
		)
	}
}
