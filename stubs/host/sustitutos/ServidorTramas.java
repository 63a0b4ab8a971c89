/*
 * Sustituto de los rastreadores (puerto 5917): escucha en 127.0.0.1:5917, donde
 * stubs/hosts lleva sus nombres, y guarda e imprime cada trama GPS (">REV99…<").
 */
package sustitutos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ServidorTramas implements Runnable {
	public static final int PUERTO = 5917;

	public final BlockingQueue<String> tramas = new LinkedBlockingQueue<String>();
	private final ServerSocket socket;

	public ServidorTramas() throws IOException {
		socket = new ServerSocket(PUERTO, 50, InetAddress.getByName("127.0.0.1"));
		Thread hilo = new Thread(this, "rastreador");
		hilo.setDaemon(true);
		hilo.start();
	}

	public void run() {
		while (!socket.isClosed()) {
			try (Socket conexion = socket.accept()) {
				InputStream entrada = conexion.getInputStream();
				ByteArrayOutputStream trama = new ByteArrayOutputStream();
				for (int b; (b = entrada.read()) != -1; )
					trama.write(b);
				System.out.println("[rastreador] " + trama);
				tramas.add(trama.toString("US-ASCII"));
			} catch (IOException e) {
				// socket cerrado por detener()
			}
		}
	}

	public void detener() throws IOException {
		socket.close();
	}
}
