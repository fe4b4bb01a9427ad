/*
 * Daemon thread that starts itself from its constructor and reads an input stream line by line as
 * UTF-8 into a shared list.
 */
package jaltenix.css.remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class StreamGobbler extends Thread {

	private final InputStream mInputStream;
	
	private final List<String> mLogs;
	
	
	/**
	 * Because the constructor already starts the thread, calling start again throws
	 * IllegalThreadStateException. As a daemon, the thread never keeps the JVM alive.
	 */
	public StreamGobbler(InputStream pInputStream, List<String> logs) {
		super("StreamGobbler");
		this.mInputStream = pInputStream;
		this.mLogs = logs;
		this.setDaemon(true);
		this.start();
	}

	@Override
	public void run() {
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(this.mInputStream, StandardCharsets.UTF_8);
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			while (line != null) {
				if (this.mLogs != null) {
					// Each add locks the list, so readers elsewhere should lock the same list.
					// With a null list, lines are read and dropped, and an IOException ends the
					// loop while keeping the lines already added.
					synchronized(this.mLogs) {
						this.mLogs.add(line);
					}
				}
				line = br.readLine();
			}
		} catch (IOException e) {
		} 
	}
	
}
