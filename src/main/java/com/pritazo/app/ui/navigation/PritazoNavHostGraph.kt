/*
 * Builds the app's navigation graph as a function object that takes a NavGraphBuilder and
 * registers one composable destination per Screen route. The NavHostController and PaddingValues
 * given at construction are shared by the screens that take them. Sign-in and add-activity leave
 * their own entry off the back stack when they move on to Categories. The activity-list route
 * parses its two path arguments before passing them to its screen.
 */
package com.pritazo.app.ui.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.pritazo.app.ui.screens.activities.TitledActivityList
import com.pritazo.app.ui.screens.addactivity.AddActivityScreen
import com.pritazo.app.ui.screens.allactivities.AllActivitiesScreen
import com.pritazo.app.ui.screens.categories.CategoriesScreen
import com.pritazo.app.ui.screens.detail.ActivityDetailScreen
import com.pritazo.app.ui.screens.notifications.NotificationsScreen
import com.pritazo.app.ui.screens.signin.SignInScreen

/**
 * Registers every screen route of the app on the NavHost's graph builder.
 */
internal class PritazoNavHostGraph(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues
) : (NavGraphBuilder) -> Unit {
    /**
     * As the function's invoke, this runs while the graph is being built; each composable call
     * only registers a destination, and its content lambda runs later, when that route is shown.
     */
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
            navGraphBuilder.composable(Screen.SignIn.route) {
                SignInScreen(
                    onContinue = {
                        navController.navigate(Screen.Categories.route) {
                            // Inclusive popUpTo drops SignIn from the back stack, so pressing back
                            // on Categories does not return to sign-in.
                            popUpTo(Screen.SignIn.route) { inclusive = true }
                        }
                    }
                )
            }

            navGraphBuilder.composable(Screen.Categories.route) {
                CategoriesScreen(innerPadding = innerPadding, navController = navController)
            }

            navGraphBuilder.composable(Screen.AllActivities.route) {
                AllActivitiesScreen(innerPadding = innerPadding, navController = navController)
            }

            // Both arguments are declared as strings; sportId is turned into an Int below, so "12"
            // gives 12, while "abc" or a missing value gives null instead of throwing.
            navGraphBuilder.composable(
                route = Screen.ActivityList.route,
                arguments = listOf(
                    navArgument("sportId") { type = NavType.StringType },
                    navArgument("sportName") { type = NavType.StringType }
                )
            ) { backStackEntry ->
                // The arguments are read from the back-stack entry and handed to the screen; the
                // name is shown as its title.
                val sportId = backStackEntry.arguments?.getString("sportId")?.toIntOrNull()
                // buildRoute form-encodes the name; navigation decodes %-escapes but leaves "+".
                val sportName = backStackEntry.arguments?.getString("sportName").orEmpty().replace('+', ' ')
                // Example: a sportName argument of "Table+tennis" becomes the title "Table
                // tennis"; a missing name becomes an empty title.
                TitledActivityList(sportName, sportId, innerPadding, navController)
            }

            navGraphBuilder.composable(
                route = Screen.ActivityDetail.route,
                arguments = listOf(
                    navArgument("activityId") { type = NavType.StringType }
                )
            ) {
                ActivityDetailScreen(innerPadding = innerPadding)
            }

            navGraphBuilder.composable(Screen.AddActivity.route) {
                AddActivityScreen(
                    innerPadding = innerPadding,
                    onActivityCreated = {
                        navController.navigate(Screen.Categories.route) {
                            // Popping AddActivity inclusively removes the finished form, so
                            // pressing back after creation does not reopen it.
                            popUpTo(Screen.AddActivity.route) { inclusive = true }
                        }
                    }
                )
            }

            navGraphBuilder.composable(Screen.Notifications.route) {
                // Like the detail screen, this one gets only the padding and no navController.
                NotificationsScreen(innerPadding = innerPadding)
            }
    }
}
