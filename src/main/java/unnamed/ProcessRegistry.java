package unnamed;

import java.io.File;
import java.util.Optional;

/**
 * The processes that run on this machine.
 */
public enum ProcessRegistry {
    INSTANCE;

    public ProcessRegistry getInstance() {
        return this;
    }

    /**
     * Whether a process of that name runs: its program's file name, or for a script its first
     * argument's, is the name.
     */
    public boolean isRunning(String name) {
        return ProcessHandle.allProcesses()
                .map(ProcessHandle::info)
                .anyMatch(info -> isNamed(info.command(), name)
                        || isNamed(info.arguments().filter(arguments -> arguments.length > 0).map(arguments -> arguments[0]), name));
    }

    private static boolean isNamed(Optional<String> path, String name) {
        return path.map(File::new).map(File::getName).filter(name::equals).isPresent();
    }

}
