/*
 * Starts an in-process SFTP server on loopback with a new host key and a single password login,
 * and writes the known_hosts entry an SSH client checks so that it trusts that key. close undoes
 * the user.home change and stops the server.
 */
package net.sysaza;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SFTP server for tests (Apache MINA SSHD on 127.0.0.1, ephemeral port) serving the folder {@code home/server}.
 * Its host key is in {@code home/.ssh/known_hosts}, and {@code user.home} points at {@code home} while it runs.
 */
public final class SftpTestServer implements AutoCloseable {
    private final SshServer server;
    private final String userHome;

    private SftpTestServer(final Path home, final String user, final String password) throws Exception {
        Files.createDirectories(home.resolve("server"));
        final KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        // A fresh 256-bit EC key is made on every start, so known_hosts must be written anew each
        // time.
        gen.initialize(256);
        final KeyPair hostKey = gen.generateKeyPair();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a free port; getPort reads the real one after
        // start.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // Clients see home/server as the root of the file system.
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.resolve("server")));
        server.start();
        // Written after start because the port is only known then; the bracketed host:port form is
        // how known_hosts names a host on a non-default port.
        Files.writeString(Files.createDirectories(home.resolve(".ssh")).resolve("known_hosts"),
                "[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n");
        userHome = System.getProperty("user.home");
        // user.home is a JVM-wide property, so every thread sees the changed home until close.
        System.setProperty("user.home", home.toString());
    }

    public static SftpTestServer start(final Path home, final String user, final String password) throws Exception {
        return new SftpTestServer(home, user, password);
    }

    public int getPort() {
        return server.getPort();
    }

    @Override
    public void close() throws Exception {
        // Restores the saved user.home before stopping the server.
        System.setProperty("user.home", userHome);
        server.stop(true);
    }
}
