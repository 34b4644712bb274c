package com.pritazo.app.ui.screens.allactivities

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.pritazo.app.ui.screens.activities.TitledActivityList

/**
 * Every activity, regardless of category, under a fixed title.
 */
@Composable
fun AllActivitiesScreen(innerPadding: PaddingValues, navController: NavHostController) {
    TitledActivityList("Sve aktivnosti", sportTermId = null, innerPadding, navController)
}
