package com.emc.s3g.scaleio.domain.installation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A component or package version such as "1.31-256.0" or "2.0.13000.211". The text is cut into
 * tokens at every character that is neither a letter nor a digit. Tokens compare one by one:
 * numbers by value, text case-insensitively, a number before a text. Missing tokens count as 0,
 * so "2.0" equals "2.0.0" and "1.31-256.0" equals "1.31.256".
 */
public class Version implements Comparable<Version> {
    @NotNull
    private final String version;

    public Version(@NotNull String version) {
        this.version = version;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    /**
     * @return The tokens of the version, each a BigInteger or a lower-case String, without
     * trailing zeros
     */
    @NotNull
    protected List<Object> getTokens() {
        List<Object> tokens = new ArrayList<>();
        for (String token : version.split("[^0-9A-Za-z]+")) {
            if (!token.isEmpty()) {
                tokens.add(token.matches("[0-9]+") ? new BigInteger(token) : token.toLowerCase());
            }
        }
        while (!tokens.isEmpty() && BigInteger.ZERO.equals(tokens.get(tokens.size() - 1))) {
            tokens.remove(tokens.size() - 1);
        }
        return tokens;
    }

    @Override
    public int compareTo(@NotNull Version other) {
        List<Object> mine = getTokens();
        List<Object> theirs = other.getTokens();
        for (int i = 0; i < Math.max(mine.size(), theirs.size()); i++) {
            Object a = i < mine.size() ? mine.get(i) : BigInteger.ZERO;
            Object b = i < theirs.size() ? theirs.get(i) : BigInteger.ZERO;
            int result;
            if (a instanceof BigInteger && b instanceof BigInteger) {
                result = ((BigInteger) a).compareTo((BigInteger) b);
            } else if (a instanceof BigInteger) {
                result = -1;
            } else if (b instanceof BigInteger) {
                result = 1;
            } else {
                result = ((String) a).compareTo((String) b);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        return getTokens().hashCode();
    }

    @Override
    public String toString() {
        return version;
    }
}
