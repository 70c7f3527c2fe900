/*
 * Stand-in for the CMS's SSH session to a target that is this machine:
 * commands run in "sh -c", files are copied with the given mode.
 */
package com.hp.mx.utilities.dtf.ssh;

import com.hp.mx.dtf.sshClient.MxReaderWriterConnector;
import com.hp.mx.utilities.dtf.LoggedManagementSessionIfc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

public class LocalManagementSession implements LoggedManagementSessionIfc {
	private static final PosixFilePermission[] PERMISSIONS = PosixFilePermission.values();

	public String executeCommand(String command) {
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		executeCommand(command, stdout, new ByteArrayOutputStream());
		return stdout.toString();
	}

	public int executeCommand(String command, OutputStream stdout, OutputStream stderr) {
		try {
			Process process = new ProcessBuilder("sh", "-c", command).start();
			process.getOutputStream().close();
			MxReaderWriterConnector out = new MxReaderWriterConnector(new BufferedReader(
					new InputStreamReader(process.getInputStream())), new PrintStream(stdout));
			MxReaderWriterConnector err = new MxReaderWriterConnector(new BufferedReader(
					new InputStreamReader(process.getErrorStream())), new PrintStream(stderr));
			int exitCode = process.waitFor();
			out.getState().waitForState(MxReaderWriterConnector.DONE);
			err.getState().waitForState(MxReaderWriterConnector.DONE);
			return exitCode;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	public void uploadFile(File source, int mode, String destination) {
		try {
			Path target = Files.copy(source.toPath(), Path.of(destination),
					StandardCopyOption.REPLACE_EXISTING);
			// the nine permission bits, owner read (0400) first
			Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();
			for (int i = 0; i < PERMISSIONS.length; i++) {
				if ((mode & (0400 >> i)) != 0)
					permissions.add(PERMISSIONS[i]);
			}
			Files.setPosixFilePermissions(target, permissions);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void disconnect() {
	}
}
