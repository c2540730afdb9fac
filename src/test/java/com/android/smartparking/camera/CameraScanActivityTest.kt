/*
 * Tests the plate-scan and photo flows that the page starts through AndroidInterface. A page call
 * makes HomeActivity start CameraScanActivity for a result. A preview frame is then fed while
 * HyperLPR3.seePlate sets the plate the recognizer reports. The result intent is handed back to
 * HomeActivity and checked through the last JavaScript it ran. Camera permission is set on the
 * application shadow, and answerRequest answers the pending request by hand. tearDown clears the
 * plate set by seePlate so that frames in a later test are not recognized.
 */
package com.android.smartparking.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import com.android.common.dialog.PermissionDialog
import com.android.smartparking.R
import com.android.smartparking.home.AndroidInterface
import com.android.smartparking.home.HomeActivity
import com.android.smartparking.page
import com.android.smartparking.lastJs
import com.android.smartparking.startHome
import com.android.smartparking.waitUntil
import com.hyperai.hyperlpr3.HyperLPR3
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Opens the scan screen the way the page does and returns the intent HomeActivity started with it. */
private fun HomeActivity.openScan(call: AndroidInterface.() -> Unit): Pair<Intent, CameraScanActivity> {
    page.call()
    // The scan activity is built with this same intent, so it gets the same extras, and
    // receiveResult can later match the result to the request.
    val intent = shadowOf(this).nextStartedActivityForResult.intent
    assertEquals(CameraScanActivity::class.java.name, intent.component!!.className)
    return intent to Robolectric.buildActivity(CameraScanActivity::class.java, intent).setup().get()
}

/** Pushes one preview frame in which the recognizer sees [plate]. */
private fun CameraScanActivity.showPlate(plate: String) {
    // Both are non-null only while a preview is open; otherwise the !! fails the test.
    val camera = cameraPreview!!.camera!!
    val size = camera.parameters.previewSize
    HyperLPR3.seePlate(plate)
    // The buffer is sized as a 4:2:0 frame, luma plus half as much chroma; for example, 640x480
    // gives 460800 bytes.
    shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { 0x60 })
}

/** How many camera previews stand on the scan screen. */
private fun CameraScanActivity.previews() =
    findViewById<ViewGroup>(com.android.common.R.id.fr_container).children.count { it is CameraPreviews }

/** Answers the pending runtime permission request of [activity] with [result] ("denied" unless told). */
private fun answerRequest(activity: FragmentActivity, result: Int = PackageManager.PERMISSION_DENIED) {
    // Drains the main looper first so that any posted permission request has been made.
    shadowOf(Looper.getMainLooper()).idle()
    val request = shadowOf(activity).lastRequestedPermission
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { result })
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class CameraScanActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = HyperLPR3.seePlate(null)

    @Test
    fun plateSeenEndsScanAndPageGetsTextAndFrame() {
        // Camera permission starts out denied, so the scan screen has to request it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val home = startHome()
        home.page.goCameraScanActivity()
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(CameraScanActivity::class.java, intent).setup()
        val scan = screen.get()
        // First use: the system's permission screen pauses the scan screen, the user grants, it resumes
        screen.pause()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        answerRequest(scan, PackageManager.PERMISSION_GRANTED)
        screen.resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one preview: the resume after the grant must not add a second one.
        assertEquals(1, scan.previews())
        scan.showPlate("京A12345")
        // One frame with a plate finishes the activity with RESULT_OK and puts the plate in the
        // data extra.
        assertTrue(scan.isFinishing)
        val result = shadowOf(scan).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        assertEquals("京A12345", result.getStringExtra("data"))

        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, result)
        // The plate text reaches the page at once; the frame image follows later as a JPEG data
        // URL, so the test waits for it.
        assertEquals("setPlateNumber" to "京A12345", home.lastJs())
        waitUntil { home.lastJs().first == "setPlateBase64" }
        assertTrue(home.lastJs().second!!.startsWith("data:image/jpeg;base64,"))
        // Pausing must remove the preview from the container.
        screen.pause()
        assertEquals(0, scan.previews())
    }

    @Test
    fun queryModeReturnsOnlyTextAndManualButtonReturnsGoManually() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val home = startHome()
        val (queryIntent, query) = home.openScan { goQueryCarCard() }
        // Query mode hides the manual-entry button.
        assertEquals(View.GONE, query.findViewById<View>(com.android.common.R.id.btn_manually).visibility)
        query.showPlate("粤B00001")
        val queryResult = shadowOf(query).resultIntent
        // A query result carries no img binder, so only setPlateNumber reaches the page.
        assertNull(queryResult.extras!!.getBinder("img"))
        shadowOf(home).receiveResult(queryIntent, Activity.RESULT_OK, queryResult)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("setPlateNumber" to "粤B00001", home.lastJs())

        val (intent, scan) = home.openScan { goCameraScanActivity() }
        // The manual button finishes the scan, and the page gets goManually with no argument,
        // which lastJs reports as null.
        scan.findViewById<View>(com.android.common.R.id.btn_manually).performClick()
        assertTrue(scan.isFinishing)
        shadowOf(home).receiveResult(intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals("goManually" to null, home.lastJs())
    }

    @Test
    fun refusedCameraPermissionShowsPermissionDialog() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val home = startHome()
        val (_, scan) = home.openScan { goCameraScanActivity() }
        answerRequest(scan)
        // A denied request shows PermissionDialog and leaves cameraPreview unset.
        assertTrue(ShadowDialog.getShownDialogs().any { it is PermissionDialog && it.isShowing })
        assertNull(scan.cameraPreview)
    }

    @Test
    fun goCameraActivityAsksPermissionThenSendsPhotoToPage() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val home = startHome()
        home.page.goCameraActivity()
        // Here HomeActivity itself asks for the camera, before any capture intent is started.
        answerRequest(home)
        assertTrue(ShadowDialog.getShownDialogs().any { it is PermissionDialog && it.isShowing })

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        home.page.goCameraActivity()
        shadowOf(Looper.getMainLooper()).idle()
        val cancelled = shadowOf(home).nextStartedActivityForResult.intent
        shadowOf(home).receiveResult(cancelled, Activity.RESULT_CANCELED, null) // 用户取消：拍照前插入相册的记录删掉
        val empty = cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)
        // deletedUris holds only that Uri, so the cancel removed nothing else.
        assertEquals(listOf(empty), shadowOf(app.contentResolver).deletedUris)

        home.page.goCameraActivity()
        shadowOf(Looper.getMainLooper()).idle()
        val capture = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // 系统相机把照片写到 EXTRA_OUTPUT 指定的 uri
        val uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // Reads of that Uri return the 40x30 JPEG encoded above.
        shadowOf(home.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(jpeg) }
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null)
        waitUntil { home.lastJs().first == "showBitmapBase64" }
        assertTrue(home.lastJs().second!!.startsWith("data:image/jpeg;base64,"))
        // A successful capture deletes nothing: the list still holds only the cancelled Uri.
        assertEquals(listOf(empty), shadowOf(app.contentResolver).deletedUris)
    }
}
