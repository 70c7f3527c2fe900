/*
 * Stand-in for the CMS's stream connector: a thread that copies the lines of a
 * reader to a print stream; its state reaches DONE when the reader ends.
 */
package com.hp.mx.dtf.sshClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;

public class MxReaderWriterConnector implements Runnable {
	public static final int DONE = 3;
	private final BufferedReader reader;
	private final PrintStream writer;
	private final State state = new State();

	public MxReaderWriterConnector(BufferedReader reader, PrintStream writer) {
		this.reader = reader;
		this.writer = writer;
		Thread thread = new Thread(this, "MxReaderWriterConnector");
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		try {
			String line;
			while ((line = reader.readLine()) != null)
				writer.println(line);
		} catch (IOException e) {
			writer.println(e.getMessage());
		} finally {
			writer.flush();
			state.set(DONE);
		}
	}

	public State getState() {
		return state;
	}

	public static class State {
		private int value;

		synchronized void set(int value) {
			this.value = value;
			notifyAll();
		}

		public synchronized void waitForState(int wanted) throws InterruptedException {
			while (value != wanted)
				wait();
		}
	}
}
