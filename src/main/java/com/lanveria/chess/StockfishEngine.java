/*
 * Runs a chess engine binary as a child process and relays its output to Lua. The constructor
 * copies the x86 or ARM build from the assets into the files directory, makes it executable and
 * starts it. It then spawns a thread that posts each output line to a main-thread Handler, where
 * onReceive turns bestmove and Fen lines into JSON for Lua. write sends commands. read and
 * readLine pull from the same reader as that thread, so each line goes to only one of them.
 * closeEngine closes both streams.
 */
package com.lanveria.chess;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.utils.Streams;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class StockfishEngine {
	
	private BufferedReader reader;	
	private OutputStreamWriter writer;
	private Handler handler;
	
	public StockfishEngine(){
		super();
		String[] abis;
        // From Lollipop on, every supported ABI is checked; older releases only expose the primary
        // and secondary ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{ Build.CPU_ABI, Build.CPU_ABI2 };
        }
        Boolean isX86 = false;
        // Any exact "x86" entry picks the x86 build, even when it is not first in the list;
        // anything else, including an x86_64-only list, gets the ARM build.
        for (String abi : abis) {
            if (abi.equals("x86")) {
                isX86 = true;
            }
        }
        // 获取包路径
        final String ENGINE = AppActivity.mActivity.getFilesDir() + "/STOCKFISH";
        // 获取运行时对象,然后执行ENGINE所代码DIR的程序
        Runtime runtime = Runtime.getRuntime();
        try {
            InputStream stream;
            if (isX86) {
                stream = AppActivity.mActivity.getAssets().open("stockfish/stockfish-x86");
            } else {
                stream = AppActivity.mActivity.getAssets().open("stockfish/stockfish-armeabi");
            }
            FileOutputStream myFile = new FileOutputStream(ENGINE);
            Streams.copy(stream, myFile);
            stream.close();
            myFile.flush();
            myFile.close();
            // The copied file has no execute permission, so chmod has to finish before the exec
            // below can start the binary.
            Process process = runtime.exec("chmod 777 " + ENGINE);
            process.waitFor();
        } catch (InterruptedException e) {
            Log.w("StockFish", e.getMessage());
        } catch (IOException e) {
            Log.w("StockFish", e.getMessage());
        }
        try {
            stockfish = runtime.exec(ENGINE, null, AppActivity.mActivity.getFilesDir());
            reader = new BufferedReader(new InputStreamReader(stockfish.getInputStream()));
            writer = new OutputStreamWriter(stockfish.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created inside runOnUiThread, so posted lines, and therefore onReceive, run on
                // the main looper.
                handler = new Handler();

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String line_;
                            while (true) {
                                // The thread stops on a null reader (after closeEngine), at end of
                                // stream, or on a read error.
                                if ((reader != null && (line_ = reader.readLine()) != null)) {
                                    Log.e("StockFish", line_);
                                    final String line = line_;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        	 onReceive(line);
                                        }
                                    });
                                }else {
                                    Log.i("StockFish", "Engine Closed");
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            Log.w("StockFish", e.getMessage());
                        }
                    }
                }.start();
            }
        });
	}

	private Process stockfish;
	
	public void closeEngine(){
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			reader = null;
		}
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = null;
		}
	}
	
	final public void onReceive(final String result) {
	    Log.d("====onReceive===", result);
		final JSONObject json = new JSONObject();		
		 
		if (result.contains("bestmove")) {
			// For a line like "bestmove e2e4 ponder e7e5", splitting into at most three parts
			// gives arr_str[1] = "e2e4".
			String [] arr_str = result.split(" ", 3);
			String bestmove = arr_str[1];
			try {
				json.put("bestmove", bestmove);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if(result.contains("Fen")){
			// Splits only at the first space, so for "Fen: <board> w KQkq - 0 1" the whole
			// remainder is kept as the position.
			String [] arr_str = result.split(" ",2);
			String fen = arr_str[1];
			try {
				json.put("fen",fen);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Any other line still sends an empty {} to Lua, so Lua gets one event for every engine
		// line.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				PublicEvent.getInstance().callLuaEvent("chessCommand", json.toString());
			}
		});
	}
	           
	public String read() {
		String result = ""+'\n';
		StringBuffer output = new StringBuffer();
		write("isready");
		
		try {
			// Everything the engine prints before readyok is collected, each line with its
			// newline; the isready sent above is what makes the engine eventually print readyok.
			while( !(result = readLine()).equals("readyok"+'\n')){
				// an empty line means the engine output ended or failed
				if (result.isEmpty()) {
					break;
				}
				if ((result != null)){
					output.append(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output.toString();
	}
		
	
	public String readLine() {
		String line = "";
		try{
			// The added newline is why read compares against "readyok\n". At end of stream
			// readLine gives null, so concat throws, and the caught exception leaves the empty
			// string as the result.
			line = reader.readLine().concat(
					""+'\n');
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return line;
	}

	public void write(String cmd) {
		try {
			writer.write(cmd+'\n');
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
