package com.pritazo.app.ui.screens.activities

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pritazo.app.ui.navigation.Screen

/**
 * [ActivityListScreen] under a title; a click opens the activity's detail.
 */
@Composable
fun TitledActivityList(
    title: String,
    sportTermId: Int?,
    innerPadding: PaddingValues,
    navController: NavHostController,
) {
    Column(modifier = Modifier.padding(innerPadding)) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp)
        )
        ActivityListScreen(
            sportTermId = sportTermId,
            onActivityClick = { navController.navigate(Screen.ActivityDetail.buildRoute(it)) },
            contentPadding = PaddingValues()
        )
    }
}
