/*
 * Drives image selection end to end under Robolectric: a Lua request goes into the dict and param
 * tables, NormalEvent.selectImage runs on the GL thread, and each intent the game starts is
 * answered through the shadowed onActivityResult. The outcome is then read back from the Lua
 * status and result. A LocalServer handler plays the upload endpoint, recording each request body
 * and replying with whatever code and text the test last set. Camera and crop output is imitated
 * by writing small JPEG files into the directory registered with LocalServer.storage. As the
 * assertions show, the gallery answers on request code 1001, the camera on 1002, a crop after the
 * camera on 1003 and a crop after the gallery on 1004.
 */
package com.lanveria.utils.image;

import static com.lanveria.TestSupport.clearLua;
import static com.lanveria.TestSupport.idleMain;
import static com.lanveria.TestSupport.luaResult;
import static com.lanveria.TestSupport.luaStatus;
import static com.lanveria.TestSupport.onGl;
import static com.lanveria.TestSupport.setDict;
import static com.lanveria.TestSupport.setParam;
import static com.lanveria.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.capsasusun.GameActivity;
import com.lanveria.network.LocalServer;
import com.lanveria.platform.interactive.NormalEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Picking, taking, cropping and uploading, with results delivered through GameActivity.onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {
	private LocalServer server;
	private GameActivity activity;
	private File dir;
	private String url;
	/**
	 * Set on the test thread and read on the server's handler thread, so it is volatile; it stays
	 * null in tests that expect no upload.
	 */
	private volatile String reply;
	private volatile int code = 200;
	/**
	 * The handler thread adds bodies while the test thread reads them, hence a copy-on-write list.
	 */
	private final List<String> uploads = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		activity = LocalServer.startGame();
		server = new LocalServer();
		dir = LocalServer.storage("storage_images", new File(activity.getBasePath(), "images"));
		url = server.url("/upload", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// ISO-8859-1 maps each byte to one char, so the multipart body, binary JPEG
				// included, survives as a string that contains() can search.
				uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
				LocalServer.reply(exchange, code, reply.getBytes(StandardCharsets.UTF_8));
			}
		});
		clearLua("selectImage");
		// ImageSelector is a singleton, so picks held from an earlier test are dropped before each
		// one.
		ImageSelector.getInstance().localImage = null;
		ImageSelector.getInstance().cameraImage = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes an all-black JPEG of the given size and returns the same file, so it can be passed
	 * inline as a pick.
	 */
	private static File image(File file, int width, int height) throws IOException {
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpeg", file);
		return file;
	}

	/** Lua asks for a pick of the type; gives what was started for a result. */
	private IntentForResult select(int type, String param) {
		setDict("selectImage", "selectImage", String.valueOf(type));
		setParam("selectImage", param);
		// The request runs on the GL thread, as the engine would send it.
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().selectImage("selectImage");
			}
		});
		// Lets main-thread work run so the started intent is recorded; the method returns null
		// when nothing was started.
		idleMain();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private String param(String name, String type) {
		// uploadType picks the form field name of the file part: "icon" or "upload" in these
		// tests.
		return "{\"ImageName\":\"" + name + "\",\"Api\":\"user.icon\",\"Url\":\"" + url + "\",\"uploadType\":\"" + type + "\"}";
	}

	private void result(int requestCode, Intent data) {
		// Always RESULT_OK; a failed crop is imitated by not writing its output file.
		shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
	}

	private IntentForResult pickFromGallery(IntentForResult pick, File picture) {
		assertEquals(1001, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick answers with a file Uri, and the selector's next started activity, the crop, is
		// returned.
		result(1001, new Intent().setData(Uri.fromFile(picture)));
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** The crop app writes its output where the crop intent says. */
	private void crop(IntentForResult crop, int requestCode, String name) throws IOException {
		assertEquals(requestCode, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(name + "temp.jpeg", out.getLastPathSegment());
		// Writes the crop output before answering, as the crop app would; without this file the
		// crop counts as failed.
		image(new File(dir, name + "temp.jpeg"), 20, 20);
		result(requestCode, new Intent());
	}

	@Test
	public void galleryPickIsCroppedAndUploaded() throws Exception {
		// For uploadType "icon", a data.result of 1 counts as success and data.icon is what
		// reaches Lua.
		reply = "{\"data\":{\"result\":1,\"icon\":\"http://cdn/head.jpg\"}}";
		IntentForResult crop = pickFromGallery(select(1, param("head", "icon")), image(new File(dir, "pic.jpg"), 40, 30));
		// A 40×30 pick of type 1 is cropped to a fixed 2048×2048.
		assertEquals(2048, crop.intent.getIntExtra("outputX", 0));
		assertEquals(2048, crop.intent.getIntExtra("outputY", 0));
		assertEquals(Uri.fromFile(new File(dir, "pic.jpg")), crop.intent.getData());
		// The crop app needs read permission on the picked Uri.
		assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		crop(crop, 1004, "head");
		// Upload runs off the test thread, so this waits until the Lua status has moved off -99.
		waitFor(() -> luaStatus("selectImage") != -99);
		assertEquals(1, luaStatus("selectImage"));
		assertEquals("http://cdn/head.jpg", luaResult("selectImage"));
		assertTrue(new File(dir, "head.jpeg").exists());
		// Only the final name+".jpeg" is left; the temp crop output is gone.
		assertFalse(new File(dir, "headtemp.jpeg").exists());
		// The Api value from the request is sent as the multipart field "api".
		assertTrue(uploads.get(0).contains("name=\"api\"\r\n\r\nuser.icon\r\n"));
		assertTrue(uploads.get(0).contains("name=\"icon\";filename=\"icon.jpg\""));
	}

	@Test
	public void cameraShotIsCroppedAndUploaded() throws Exception {
		// For uploadType "upload", success is code 1, and iconname is what reaches Lua.
		reply = "{\"code\":1,\"iconname\":\"cam.jpg\"}";
		IntentForResult camera = select(2, param("cam", "upload"));
		assertEquals(1002, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes through a content Uri from the app's FileProvider, not a file Uri.
		assertEquals("com.lanveria.capsasusun.provider", shot.getAuthority());
		image(new File(dir, "camera.jpeg"), 40, 30);
		// The camera answers with no data, so the selector must use the output Uri it handed out
		// itself.
		result(1002, null);
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		// The crop reads the same content Uri the camera wrote to.
		assertEquals(shot, crop.intent.getData());
		crop(crop, 1003, "cam");
		waitFor(() -> luaStatus("selectImage") != -99);
		assertEquals("cam.jpg", luaResult("selectImage"));
		assertEquals(1, luaStatus("selectImage"));
		// The camera shot is deleted once it has been cropped.
		assertFalse(new File(dir, "camera.jpeg").exists());
		assertTrue(uploads.get(0).contains("name=\"upload\";filename=\"icon.jpg\""));
	}

	@Test
	public void feedbackCropKeepsTheAspectAndIsNotUploaded() throws Exception {
		// Type 3 keeps the aspect: a 2000×1000 picture is asked to come out at 1024×512, half of
		// each side.
		IntentForResult crop = pickFromGallery(select(3, param("fb", "icon")), image(new File(dir, "wide.jpg"), 2000, 1000));
		assertEquals(1024, crop.intent.getIntExtra("outputX", 0));
		assertEquals(512, crop.intent.getIntExtra("outputY", 0));
		crop(crop, 1004, "fb");
		waitFor(() -> luaStatus("selectImage") != -99);
		assertEquals(1, luaStatus("selectImage"));
		// Lua gets the image name back instead of an upload result.
		assertEquals("fb", luaResult("selectImage"));
		assertTrue(new File(dir, "fb.jpeg").exists());

		crop = pickFromGallery(select(3, param("fb2", "icon")), image(new File(dir, "small.jpg"), 300, 200));
		// A 300×200 picture is left at its own size.
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		assertEquals(200, crop.intent.getIntExtra("outputY", 0));
		assertTrue(uploads.isEmpty());
	}

	@Test
	public void badRequestsAndAFailedCropTellLuaStatusZero() throws Exception {
		// Type 4 starts nothing and answers nothing, so the status stays at -99.
		assertNull(select(4, param("x", "icon")));
		assertEquals(-99, luaStatus("selectImage"));

		// An empty param and malformed JSON each answer Lua at once with status 0 and a message.
		assertNull(select(1, ""));
		assertEquals(0, luaStatus("selectImage"));
		assertEquals("data form lua was null", luaResult("selectImage"));
		assertNull(select(2, "{head"));
		assertEquals(" parse data form lua error", luaResult("selectImage"));

		// Resets the status so the wait below only ends on the crop's answer.
		clearLua("selectImage");
		IntentForResult crop = pickFromGallery(select(1, param("nocrop", "icon")), image(new File(dir, "pic.jpg"), 40, 30));
		assertEquals(1004, crop.requestCode);
		// Answering 1004 without writing the crop file makes the save fail, giving status 0 with
		// the save-failure text, and no upload happens.
		result(1004, new Intent());
		waitFor(() -> luaStatus("selectImage") != -99);
		assertEquals(0, luaStatus("selectImage"));
		assertEquals("头像保存失败", luaResult("selectImage"));
		assertTrue(uploads.isEmpty());
	}

	@Test
	public void onActivityResultSkipsAMissingSelectorAndToastsABadPath() throws Exception {
		// setUp cleared the selector's stored picks, so every code is ignored: nothing starts and
		// Lua gets no answer.
		for (int requestCode = 1001; requestCode <= 1004; requestCode++) {
			result(requestCode, new Intent().setData(Uri.fromFile(new File(dir, "pic.jpg"))));
		}
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(-99, luaStatus("selectImage"));

		// an image path the FileProvider does not share
		dir = LocalServer.storage("storage_images", Files.createTempDirectory("images").toFile());
		select(1, param("head", "icon"));
		// Sharing the pick then fails, and the user sees a toast instead of a crop screen.
		result(1001, new Intent().setData(Uri.fromFile(image(new File(dir, "pic.jpg"), 40, 30))));
		assertEquals("Upload failed,please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadImageSendsTheSavedImage() throws Exception {
		reply = "{\"data\":{\"result\":1,\"icon\":\"http://cdn/saved.jpg\"}}";
		image(new File(dir, "saved.jpeg"), 10, 10);
		clearLua("uploadImage");
		// With no uploadType, the upload still names the file part "icon".
		setParam("uploadImage", "{\"ImageName\":\"saved\",\"Api\":\"user.icon\",\"Url\":\"" + url + "\"}");
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().uploadImage("uploadImage");
			}
		});
		waitFor(() -> luaStatus("uploadImage") != -99);
		assertEquals(1, luaStatus("uploadImage"));
		assertEquals("http://cdn/saved.jpg", luaResult("uploadImage"));
		assertTrue(uploads.get(0).contains("name=\"icon\";filename=\"icon.jpg\""));
	}

	private String upload(String file, String type, int code, String reply) throws Exception {
		this.code = code;
		this.reply = reply;
		// The listener answers on another thread; a one-slot queue carries that single answer
		// back, and poll returns null if none comes within 10 seconds.
		final ArrayBlockingQueue<String> outcome = new ArrayBlockingQueue<String>(1);
		UploadImage.getInstance().execute(new File(dir, file).getPath(), url, "user.icon", new UploadImage.UploadImageListener() {
			@Override
			public void failed(String error) {
				outcome.add("failed " + error);
			}

			@Override
			public void success(String data) {
				outcome.add("success " + data);
			}
		}, type);
		return outcome.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void uploadRepliesOtherThanOneAndErrorsFail() throws Exception {
		image(new File(dir, "u.jpeg"), 10, 10);
		// Result 0, code 2 and HTTP 500 are each sent to the server but all fail with the same
		// fixed text.
		assertEquals("failed 未知原因", upload("u.jpeg", "icon", 200, "{\"data\":{\"result\":0,\"icon\":\"i\"}}"));
		assertEquals("failed 未知原因", upload("u.jpeg", "upload", 200, "{\"code\":2,\"iconname\":\"i\"}"));
		assertEquals("failed 未知原因", upload("u.jpeg", "upload", 500, "{\"code\":1}"));
		assertEquals(3, uploads.size());
		// A missing file fails with its path before any request, so the count stays at 3.
		assertTrue(upload("none.jpeg", "icon", 200, "").startsWith("failed " + new File(dir, "none.jpeg").getPath()));
		assertEquals(3, uploads.size());
		// A result at the top level, outside "data", does not count as success.
		assertEquals("failed 未知原因", upload("u.jpeg", "icon", 200, "{\"result\":1}"));
	}
}
