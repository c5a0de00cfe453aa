/*
 * Connects a Flutter method channel named flutter_share_plugin to native sharing. The engine
 * binding supplies the application context and the activity binding supplies the activity.
 * onMethodCall routes each call by its name. Two names send a file to a fixed target package
 * through a FileProvider URI and an ACTION_SEND intent, and two build photo or link content for a
 * ShareDialog. Handled calls answer true only when a share screen was started, and unknown names
 * get notImplemented.
 */
package flutter.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.annotation.NonNull
import androidx.core.content.FileProvider
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import features.FeatureGate

class FlutterSharePlugin: FlutterPlugin, MethodCallHandler, ActivityAware{
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  /**
   * Assigned only in onAttachedToActivity, so share calls reaching startActivity or ShareDialog
   * need an activity attached first.
   */
  private lateinit var activity: Activity
  /**
   * Application context from the engine binding, used for FileProvider URIs, package lookups and
   * URI grants.
   */
  private lateinit var context: Context

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_share_plugin")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "shareImgToInstagram") {
      shareImage("com.instagram.android", call, result)
    }
    else if (call.method == "shareImgToMessenger") {
      shareImage("com.facebook.orca", call, result)
    }
    else if (call.method == "shareImgToFacebook") {
      // When the feature gate reports not ready, the call answers false before the image path is
      // read.
      if (!FeatureGate.isFacebookReady()){
        result.success(false)
        return
      }
      // A missing argument becomes an empty string and is rejected just below, so null and empty
      // paths both answer false.
      val imagePath = call.argument<String>("imagePath") ?: ""
      if(imagePath.isEmpty()){
          result.success(false)
          return
      }
      // decodeFile yields null for an unreadable file, and any thrown exception is folded into the
      // same null, so one check covers both cases.
      val bmp = try{
        BitmapFactory.decodeFile(imagePath)
      }catch (ce:Exception){
        null
      }
      if(bmp == null){
        result.success(false)
        return
      }

      val image = SharePhoto.Builder()
              .setBitmap(bmp)
              .build()
      val content = SharePhotoContent.Builder()
              .addPhoto(image)
              .build()
      val shareDialog = ShareDialog(activity)
      // The outcome follows canShow: true is reported only after show was called on content the
      // dialog accepts.
      if (shareDialog.canShow(content)) {
        shareDialog.show(content)
        result.success(true)
        return
      }
      result.success(false)
    } else if (call.method == "shareLinkToFacebook") {
      if (!FeatureGate.isFacebookReady()){
        result.success(false)
        return
      }
      // Missing arguments default to empty strings, so a hashtag of news becomes the tag #news,
      // while an absent hashtag still yields the bare tag #.
      val contentUrl = call.argument<String>("contentUrl") ?: ""
      val quote = call.argument<String>("quote") ?: ""
      val hashtag = call.argument<String>("hashtag") ?: ""

      val content = ShareLinkContent.Builder()
              .setContentUri(Uri.parse(contentUrl))
              .setQuote(quote)
              .setShareHashtag(ShareHashtag.Builder().setHashtag("#${hashtag}").build())
              .build()

      val shareDialog = ShareDialog(activity)
      if (shareDialog.canShow(content)) {
        shareDialog.show(content)
        result.success(true)
      } else {
        result.success(false)
      }
    } else {
      result.notImplemented()
    }
  }

  /**
   * Reports true only when the file exists, the target package is installed and enabled, and an
   * activity resolves for the intent; other paths, including any exception, report false.
   */
  private fun shareImage(packageName: String, @NonNull call: MethodCall, @NonNull result: Result) {
    val path = call.argument<String>("imagePath") ?: ""
    val authority = call.argument<String>("authority") ?: ""
    val mediaFile = File(path)
    try{
        if (mediaFile.exists()) {
            val uri =
                FileProvider.getUriForFile(context, authority, mediaFile)
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/*"
            share.putExtra(Intent.EXTRA_STREAM, uri)
            share.putExtra(
                Intent.EXTRA_TITLE,
                "Share to"
            )
            share.setPackage(packageName)
            // getApplicationInfo throws when the package is not installed, and the surrounding
            // catch turns that into a false answer.
            val applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0)
            if (applicationInfo.enabled) {
                if (share.resolveActivity(context.getPackageManager()) != null) {
                    // Read and write grants go to the target package so it can open the content
                    // URI that the intent carries.
                    context.grantUriPermission(
                        packageName,
                        uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    context.grantUriPermission(
                        packageName,
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                    activity.startActivity(share);
                    result.success(true)
                    return
                }
            }
            result.success(false)
        } else {
          result.success(false)
        }
    }catch (exception:Exception){
        result.success(false)
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // Unregisters this handler so the channel stops delivering calls to the plugin after the
    // engine detaches.
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /**
   * A reattach after a config change stores the new activity; the detach callbacks leave the
   * stored activity as it was.
   */
  override fun onDetachedFromActivityForConfigChanges() {

  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {

  }
}
