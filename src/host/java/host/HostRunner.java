package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.BindException;

import server.GameServer;

/**
 * Robolectric as the app's host: before the app is created it starts the game-server stand-in on
 * this machine (one per process), and shares the stand-in's classes with the sandbox so that tests
 * see the same server. One host process on this machine at a time holds the stand-in's port.
 */
public class HostRunner extends RobolectricTestRunner {
    private static Object lock;

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            synchronized (HostRunner.class) {
                if (lock == null) {
                    File file = new File(System.getProperty("java.io.tmpdir"), "coastdefense-host.lock");
                    lock = new RandomAccessFile(file, "rw").getChannel().lock();
                }
            }
            GameServer.ensureStarted();
        } catch (BindException e) {
            System.out.println("game server stand-in: port taken, using the one already running");
        } catch (IOException e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server")
                .build();
    }
}
