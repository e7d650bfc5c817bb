/*
 * Runs the chess engine through the same path Lua uses. Each command is written as the
 * writeCommand param and then sent on the GL thread. Answers come back as JSON in the chessCommand
 * result, and raw engine lines go to the StockFish log tag. Each test quits the engine in finally,
 * so a later test never inherits a running engine.
 */
package com.lanveria.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChessGameTest {

	/** Sends the command as Lua does: the param under "writeCommand", then the call. */
	private static void command(final String text) {
		TestSupport.setParam("writeCommand", text);
		TestSupport.onGl(new Runnable() {
			@Override
			public void run() {
				ChessGame.getInstance().writeCommand("writeCommand");
			}
		});
	}

	/** Runs main-looper tasks one at a time until Lua "chessCommand" gets a result with the key; its value. */
	private static String awaitLua(String key) throws Exception {
		// The main looper is stepped by hand rather than idled, so the result can be checked
		// between tasks.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// With nothing queued yet, it sleeps briefly and polls until the 20-second limit.
			if (looper.isIdle()) {
				Thread.sleep(5);
				continue;
			}
			looper.runOneTask();
			// The result is read after every single task. A value that a later task overwrites
			// under the same key is therefore still seen.
			JSONObject result = new JSONObject(TestSupport.luaResult("chessCommand"));
			if (result.has(key)) {
				return result.getString(key);
			}
		}
		fail("no " + key + " reached Lua");
		return null;
	}

	private static boolean engineSaid(String line) {
		// Matches whole log messages only. "uciok" must be the exact text of a line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StockFish")) {
			if (line.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	private static void run(Runnable call) {
		TestSupport.onGl(call);
	}

	@Test
	public void engineAnswersUciGoAndFen() throws Exception {
		TestSupport.startGame();
		ShadowLog.clear();
		try {
			run(() -> ChessGame.getInstance().openEngine());
			// The engine must finish its UCI handshake before the first command is sent.
			TestSupport.waitFor(() -> engineSaid("uciok"));
			command("position startpos moves e2e4");
			command("go depth 5");
			// A move must be four characters in coordinate form, for example e7e5.
			assertTrue(awaitLua("bestmove").matches("[a-h][1-8][a-h][1-8]"));
			command("d");
			// "d" makes the engine report the board. After 1. e4 it is Black's move, with full
			// castling rights and e3 not recorded as an en-passant square.
			assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 1", awaitLua("fen"));
		} finally {
			run(() -> ChessGame.getInstance().quitEngine());
		}
	}

	@Test
	public void stopEndsTheSearchAndQuitStartsAFreshEngineNextTime() throws Exception {
		TestSupport.startGame();
		ShadowLog.clear();
		final ChessGame first = ChessGame.getInstance();
		try {
			// No openEngine call comes first, so the command itself has to start an engine.
			command("go infinite");
			// More than three StockFish lines means the infinite search has started printing
			// before it is stopped.
			TestSupport.waitFor(() -> ShadowLog.getLogsForTag("StockFish").size() > 3);
			run(() -> first.stopEngine());
			// Even an infinite search must still report a best move once it is stopped.
			assertTrue(awaitLua("bestmove").matches("[a-h][1-8][a-h][1-8]"));

			run(() -> first.quitEngine());
			// quitEngine must clear the engine field at once, before the process reports "Engine
			// Closed".
			assertNull(first.engine);
			TestSupport.waitFor(() -> engineSaid("Engine Closed"));
			// After a quit, getInstance must hand out a new ChessGame, and the next command must
			// start a fresh engine that answers.
			assertNotSame(first, ChessGame.getInstance());
			command("go depth 1");
			assertTrue(awaitLua("bestmove").matches("[a-h][1-8][a-h][1-8]"));
		} finally {
			run(() -> ChessGame.getInstance().quitEngine());
		}
	}
}
