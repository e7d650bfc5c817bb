/*
 * Checks that touches, the back key and accelerometer readings reach the engine, by reading the
 * lines the engine writes to TestSupport's log. Each test starts the game, waits for one empty
 * task on the GL thread, then clears the log. Input reaches the engine asynchronously, so each
 * check waits until the expected number of lines has arrived.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineInputTest {

	private GameActivity activity;

	@Before
	public void setUp() {
		activity = TestSupport.startGame();
		// An empty GL task: once it has run, GL work queued before it, such as startup logging,
		// has run too, so clearing the log next leaves only this test's lines.
		TestSupport.onGl(() -> { });
		TestSupport.clearEngineLog();
	}

	private static List<String> engineLines(final int count) {
		// Waits for at least count lines, then returns the whole log, so an extra line still fails
		// the equality check.
		TestSupport.waitFor(() -> TestSupport.engineLog().size() >= count);
		return TestSupport.engineLog();
	}

	/**
	 * Builds an event with one pointer per id, taking x and y from xy in pairs; the other obtain
	 * arguments are zero, except for x and y precision, which are 1.
	 */
	private static MotionEvent touch(int action, int[] ids, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 10, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAndBackKeyReachTheEngine() {
		AppGLSurfaceView view = activity.mSurfaceView;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] {0}, 11, 21));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new int[] {0}, 12, 22));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// KEYCODE_BACK is 4, the number in the key line.
		assertEquals(Arrays.asList("engine: touch begin 0 10.0 20.0", "engine: touch move 0 11.0 21.0",
				"engine: touch end 0 12.0 22.0", "engine: key down 4"), engineLines(4));
	}

	@Test
	public void secondaryPointersGoByTheirIds() {
		AppGLSurfaceView view = activity.mSurfaceView;
		// Pointer index 1 is packed into the action's upper bits, so these events concern the
		// pointer with id 2, which sits at index 1.
		int index1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, 1, 1));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | index1, new int[] {0, 2}, 1, 1, 5, 6));
		// A cancel reaches the engine as one line listing every pointer, while pointer down and
		// pointer up name only the pointer at the given index.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, new int[] {0, 2}, 1, 1, 7, 8));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | index1, new int[] {0, 2}, 1, 1, 7, 8));
		assertEquals(Arrays.asList("engine: touch begin 0 1.0 1.0", "engine: touch begin 2 5.0 6.0",
				"engine: touch cancel 0 1.0 1.0 2 7.0 8.0", "engine: touch end 2 7.0 8.0"), engineLines(4));
	}

	@Test
	public void accelerometerAxesTurnInPortraitOnlyOnATurnedDisplay() {
		// A reading of 1, 2, 3 at time 77 passes unchanged in the default rotation; at ROTATION_90
		// x and y become (y, -x), giving 2 and -1.
		SensorEvent event = SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {1, 2, 3}).setTimestamp(77).build();
		AppAccelerometer.getInstance().onSensorChanged(event);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		AppAccelerometer.getInstance().onSensorChanged(event);
		assertEquals(Arrays.asList("engine: sensor 1.000000 2.000000 3.000000 77",
				"engine: sensor 2.000000 -1.000000 3.000000 77"), engineLines(2));
	}
}
