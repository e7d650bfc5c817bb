package com.lanveria.chess;

public class Core {

    private JockfishEngine jockfish;

    public Core() {
        jockfish = new JockfishEngine();
    }

    public void flush() {
        jockfish.read();
    }

    public void quitEngine() {
        write("quit");
        if (jockfish != null) {
        	jockfish.closeEngine();
        	jockfish = null;
        }
    }
    
    

    public String read() {
        return jockfish.read();
    }

    public String readLine() {
        String line = jockfish.readLine();
        return line.trim();
    }

    public void setUCI() {
        write("uci");
    }


    public void stopEngin() {
        // No flush here: JockfishEngine's reader thread takes the engine's lines, so a flush would wait for
        // "readyok" forever and "stop" would never be sent.
        write("stop");
    }

    public void write(String cmd) {
        jockfish.write(cmd);
    }

    public void writeCommand(final String command) {
        write(command);
    }

}
