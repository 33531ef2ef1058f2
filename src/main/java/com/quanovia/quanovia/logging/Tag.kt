/*
 * Defines the log tag strings: each joins the private prefix constant and a topic, and most are
 * right-padded with spaces to 32 characters so they share one width. The private abbreviations are
 * only composed here, and the public constants are compile-time values read as Tag.Name with no
 * instance needed.
 */
package com.quanovia.quanovia.logging

class Tag {
    companion object {
        //-- Abbreviations
        private const val _dependency = "dependency"
        private const val _session = "session"
        private const val _runtime = "runtime"
        private const val _welrevik = "welrevik"
        private const val _config = "config"

        /**
         * Width example: welrevik-splash is 15 characters and 17 trailing spaces follow, giving
         * 32; a new tag should be padded to that same width.
         */
        const val Splash = "$_welrevik-splash                 "
        //Runtime
        const val Runtime = "$_welrevik-$_runtime                "
        const val Launcher = "$_welrevik-launcher               "
        /**
         * Padding here is appended by concatenation rather than inside the template, with the same
         * result: welrevik-runtime-permisssions is 29 characters plus 3 spaces, 32 in total.
         */
        const val RuntimePermissions = "$_welrevik-$_runtime-permisssions" + "   "
        /**
         * welrevik-runtime-language is 25 characters, so 7 concatenated spaces bring it to 32.
         */
        const val RuntimeLanguage = "$_welrevik-$_runtime-language" + "       "
        const val Connectivity = "$_welrevik-connectivity" + "           "
        const val Location = "$_welrevik-location" + "               "
        const val Platform = "$_welrevik-platform               "
        const val Locale = "$_welrevik-locale                 "
        //Dependencies
        const val DependencyBranch = "$_welrevik-$_dependency-branch      "
        const val DependencyFirebase = "$_welrevik-$_dependency-firebase    "
        const val DependencyOpus = "$_welrevik-$_dependency-opus        "
        const val DependencyTflite = "$_welrevik-$_dependency-tflite      "
        //Configuration
        const val Config = "$_welrevik-$_config                 "
        const val Feature = "$_welrevik-$_config-feature         "
        const val ConfigBuild = "$_welrevik-$_config-build           "
        const val Event = "$_welrevik-event                  "
        //Core functionality
        const val Crypto = "$_welrevik-crypto                 "
        const val Store = "$_welrevik-store                  "
        //External data repositories
        const val Channels = "$_welrevik-channels               "
        //Main Scenario
        const val Session = "$_welrevik-$_session"
        const val SessionAudio = "$_welrevik-$_session-audio          "
        const val SessionGuide = "$_welrevik-$_session-guide          "
        const val SessionLifecyle = "$_welrevik-$_session-lifecycle      "
        const val SessionMinutes = "$_welrevik-$_session-minutes        "
        const val SessionParams = "$_welrevik-$_session-params         "
        const val SessionService = "$_welrevik-$_session-service        "
        const val Vision = "$_welrevik-vision                 "
        //Sync
        const val Detection = "$_welrevik-detection              "
        const val Api = "$_welrevik-api                    "
        //Web
        const val DeepLink = "$_welrevik-deeplink               "
        const val Referral = "$_welrevik-referral               "
        //Users
        const val DeviceId = "$_welrevik-deviceid               "
        const val Profile = "$_welrevik-profile                "
        const val Auth = "$_welrevik-auth                   "
        const val Token = "$_welrevik-token                  "
        //Events in Primary Workflow
        const val SessionShort = "$_welrevik-$_session-short          "
        //Events in Admin Workflow
        const val FileSystem = "$_welrevik-filesystem             "
        const val Feedback = "$_welrevik-feedback               "

    }
}
