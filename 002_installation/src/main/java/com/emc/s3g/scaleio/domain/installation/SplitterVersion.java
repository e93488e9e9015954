package com.emc.s3g.scaleio.domain.installation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Version of the splitter component. Its versions mix letters and numbers inside one token, as in
 * "4.1.SP2.P10", so each token is further cut where letters and digits meet: "P10" is "p" then 10,
 * and therefore "P10" is newer than "P9".
 */
public class SplitterVersion extends Version {

    public SplitterVersion(@NotNull String version) {
        super(version);
    }

    @NotNull
    @Override
    protected List<Object> getTokens() {
        List<Object> tokens = new ArrayList<>();
        for (String token : getVersion().split("[^0-9A-Za-z]+|(?<=[0-9])(?=[A-Za-z])|(?<=[A-Za-z])(?=[0-9])")) {
            if (!token.isEmpty()) {
                tokens.add(token.matches("[0-9]+") ? new BigInteger(token) : token.toLowerCase());
            }
        }
        while (!tokens.isEmpty() && BigInteger.ZERO.equals(tokens.get(tokens.size() - 1))) {
            tokens.remove(tokens.size() - 1);
        }
        return tokens;
    }
}
