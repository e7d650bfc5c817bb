package com.lanveria.chess;

public class Core {

    private StockfishEngine stockfish;

    public Core() {
        stockfish = new StockfishEngine();
    }

    public void flush() {
        stockfish.read();
    }

    public void quitEngine() {
        write("quit");
        if (stockfish != null) {
        	stockfish.closeEngine();
        	stockfish = null;
        }
    }
    
    

    public String read() {
        return stockfish.read();
    }

    public String readLine() {
        String line = stockfish.readLine();
        return line.trim();
    }

    public void setUCI() {
        write("uci");
    }


    public void stopEngine() {
        // No flush here: StockfishEngine's reader thread takes the engine's lines, so a flush would wait for
        // "readyok" forever and "stop" would never be sent.
        write("stop");
    }

    public void write(String cmd) {
        stockfish.write(cmd);
    }

    public void writeCommand(final String command) {
        write(command);
    }

}
