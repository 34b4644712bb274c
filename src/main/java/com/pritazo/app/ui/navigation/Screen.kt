/*
 * Holds the route patterns of the navigation graph; destinations with arguments add buildRoute to
 * fill their {placeholders} with concrete values.
 */
package com.pritazo.app.ui.navigation

import java.net.URLEncoder

/**
 * Type-safe definicije svih putanja u navigacionom grafu.
 */
sealed class Screen(val route: String) {
    data object SignIn : Screen("sign_in")

    data object Categories : Screen("categories")

    data object ActivityList : Screen("activity_list/{sportId}/{sportName}") {
        /**
         * Encodes the name so a slash in it cannot split the path; URLEncoder writes a space as
         * '+', so "Mali fudbal" becomes "Mali+fudbal".
         */
        fun buildRoute(sportId: Int, sportName: String): String =
            "activity_list/$sportId/${URLEncoder.encode(sportName, "UTF-8")}"
    }

    data object ActivityDetail : Screen("activity_detail/{activityId}") {
        fun buildRoute(activityId: Int): String = "activity_detail/$activityId"
    }

    data object AllActivities : Screen("all_activities")

    data object AddActivity : Screen("add_activity")

    data object Notifications : Screen("notifications")
}
