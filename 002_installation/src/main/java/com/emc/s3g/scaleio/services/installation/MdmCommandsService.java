package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.commands.BaseCommand;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Keeps the MDM commands that are running.
 */
@Service
@Lazy
public class MdmCommandsService {
    @NotNull
    private final List<BaseCommand> commands = new LinkedList<>();

    /**
     * @return A copy of the list of running MDM commands
     */
    @NotNull
    public synchronized List<BaseCommand> getAllCommands() {
        return new ArrayList<>(commands);
    }
}
