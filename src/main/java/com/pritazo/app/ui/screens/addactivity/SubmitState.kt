package com.pritazo.app.ui.screens.addactivity

/**
 * Result of sending the add-activity form; Done and Failed carry the text shown to the user.
 */
sealed interface SubmitState {
    data object Idle : SubmitState
    data object Submitting : SubmitState
    data class Done(val message: String) : SubmitState
    data class Failed(val message: String) : SubmitState
}
