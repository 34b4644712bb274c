package com.pritazo.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.res.colorResource
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.pritazo.app.ui.navigation.BottomDestination
import com.pritazo.app.ui.navigation.PritazoNavHostGraph
import com.pritazo.app.ui.navigation.Screen

class MainActivity : ComponentActivity() {

    private val bottomDestinations = listOf(
        BottomDestination(Screen.Categories.route, "Kategorije", Icons.Filled.Category),
        BottomDestination(Screen.AllActivities.route, "Aktivnosti", Icons.AutoMirrored.Filled.List),
        BottomDestination(Screen.AddActivity.route, "Dodaj", Icons.Filled.Add),
        BottomDestination(Screen.Notifications.route, "Obaveštenja", Icons.Filled.Notifications),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without stored credentials the app opens at sign-in.
        val signedIn = (application as PritazoApplication).authPreferences.load() != null
        val startRoute = if (signedIn) Screen.Categories.route else Screen.SignIn.route
        setContent {
            MaterialTheme(
                colorScheme = lightColorScheme(
                    primary = colorResource(R.color.pritazo_primary),
                    background = colorResource(R.color.pritazo_background),
                    surface = colorResource(R.color.pritazo_surface),
                    onSurface = colorResource(R.color.pritazo_on_surface),
                    onSurfaceVariant = colorResource(R.color.pritazo_on_surface_variant),
                ),
            ) {
                val navController = rememberNavController()
                val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
                Scaffold(
                    bottomBar = {
                        if (currentRoute != null && currentRoute != Screen.SignIn.route) {
                            NavigationBar {
                                bottomDestinations.forEach { destination ->
                                    NavigationBarItem(
                                        selected = currentRoute == destination.route,
                                        onClick = {
                                            navController.navigate(destination.route) {
                                                popUpTo(Screen.Categories.route)
                                                launchSingleTop = true
                                            }
                                        },
                                        icon = { Icon(destination.icon, contentDescription = null) },
                                        label = { Text(destination.label) },
                                    )
                                }
                            }
                        }
                    },
                ) { innerPadding ->
                    NavHost(
                        navController = navController,
                        startDestination = startRoute,
                        builder = PritazoNavHostGraph(navController, innerPadding),
                    )
                }
            }
        }
    }
}
