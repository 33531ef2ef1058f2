package com.quanovia.quanovia.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import com.appsflyer.share.LinkGenerator
import com.appsflyer.share.ShareInviteHelper
import timber.log.Timber
import java.util.Locale

object ShareToAppUtils {

    /**
     * Function to open dialog with apps which can share text
     */
    @JvmStatic
    fun shareAppFunc(activity: Activity) {
        val intents: MutableList<Intent> = ArrayList()

        //share intent with text
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        //query all apps that can share text
        val resInfo = activity.packageManager
            .queryIntentActivities(shareIntent, 0)
        // When no app can take text/plain, no chooser is shown and no result comes back.
        if (resInfo.isNotEmpty()) {
            //iterate over all apps
            for (resolveInfo in resInfo) {
                val packageName = resolveInfo.activityInfo.packageName

                //create intent
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // This builds one explicit intent per app that handles text/plain. They are passed
                // as initial intents with shareIntent as the base.
                intent.setPackage(packageName.lowercase(Locale.getDefault()))

                //add app intent to list
                intents.add(intent)
            }

            //show dialog with app which is choosen for sharing text
            val chooserIntent = Intent()
            // ACTION_PICK_ACTIVITY returns the chosen component instead of launching it.
            // onActivityResult needs that component to tag the invite link with the app name
            // before sharing.
            chooserIntent.action = Intent.ACTION_PICK_ACTIVITY

            //set allowed apps to share
            chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntent)
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())

            //start activity
            activity.startActivityForResult(chooserIntent, REQUEST_SHARE_APP)
        }
    }

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity) {
        //check if data is returned from share to
        if (requestCode == REQUEST_SHARE_APP && data != null && data.component != null) {
            //take component from returned data
            val component = data.component

            //check if component exist
            if (!TextUtils.isEmpty(component!!.flattenToShortString())) {
                // If the package lookup fails, appName stays "" and the link is still generated
                // with an empty channel.
                var appName: String? = ""
                try {
                    appName = activity.packageManager.getApplicationLabel(
                        activity.packageManager.getApplicationInfo(
                            data.component!!.packageName,
                            PackageManager.GET_META_DATA
                        )
                    ).toString()
                } catch (e: PackageManager.NameNotFoundException) {
                    Timber.e(e)
                }
                Log.d("Share Using: ", appName!!)

                val userId: String = TokenUtils.userId

                val context = activity
                val linkGenerator: LinkGenerator = ShareInviteHelper.generateInviteUrl(context)
                linkGenerator.setReferrerUID(userId)
                linkGenerator.setReferrerCustomerId(userId)
                linkGenerator.setChannel(appName)
                // The campaign is set only when the intent carries a non-empty af_campaign_name.
                if (!TextUtils.isEmpty(data.getStringExtra("af_campaign_name"))) {
                    linkGenerator.setCampaign(data.getStringExtra("af_campaign_name"))
                }
                // OnShareLinkGenerated reads this back from the same intent as the "channel" of
                // the share event.
                data.putExtra("shareUsing", appName)
                linkGenerator.generateLink(context, OnShareLinkGenerated(activity, data))
            }
        }
    }
}
