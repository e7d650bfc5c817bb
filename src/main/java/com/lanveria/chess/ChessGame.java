/*
 * Holds one Core engine in a lazily created shared instance and forwards open, stop, quit and raw
 * command calls to it. writeCommand first pulls the command text out through PublicEvent.getParam.
 */
package com.lanveria.chess;

import com.lanveria.platform.interactive.PublicEvent;

public class ChessGame {
	
	private static ChessGame m_chessGame;
	public Core engine;
	public static ChessGame getInstance() {
        if (m_chessGame == null) {
        	m_chessGame = new ChessGame();
        }
        return m_chessGame;
    }
	
    public ChessGame() {
    	
    	engine = new Core();
    }

    public void openEngine() {
    	// Uses the shared instance's engine rather than this object's, so a ChessGame built
    	// directly with new still opens the shared engine.
    	Core en = ChessGame.getInstance().engine;
    	if (en != null) {
    		en.setUCI();
    	}
    }
    
    public void quitEngine() {
    	if (engine != null) {
    		engine.quitEngine();
    		engine = null;
    	}
    	// Clearing the shared reference makes the next getInstance build a fresh ChessGame with a
    	// new Core, since this one's engine is now null.
    	m_chessGame = null;
    }
    
    public void stopEngine() {
    	engine.stopEngine();
    }	
    public void writeCommand(final String command) {
    	String params = PublicEvent.getInstance().getParam(command);
    	engine.writeCommand(params);
    }
        
}
