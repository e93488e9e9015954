#!/usr/bin/env bash
# Starts the stand-in MDM and one stand-in LIA from the stubs jar, runs the example against them,
# then stops the stand-ins. Builds first when the jars are missing.
set -euo pipefail
cd "$(dirname "$0")"
[ -f 002_installation/target/installation-1.0-SNAPSHOT.jar ] || mvn -B -q install -DskipTests
mvn -B -q -pl stubs,002_installation dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
work=$(mktemp -d)
stubs="stubs/target/stubs-1.0-SNAPSHOT.jar:$(cat stubs/target/classpath.txt)"
java -cp "$stubs" standin.mdm.MdmStandIn 127.0.0.1 & mdm=$!
java -cp "$stubs" standin.lia.LiaStandIn --address 127.0.0.2 --password Lia-pw1 --os linux \
    --release "Red Hat Enterprise Linux Server release 7.2 (Maipo)" --uname "Linux node1 3.10.0-327.el7.x86_64" \
    --folder "$work/lia" & lia=$!
trap 'kill $mdm $lia 2>/dev/null; rm -rf "$work"' EXIT
sleep 2
touch "$work/EMC-ScaleIO-sds-1.32-277.0.rhel7.x86_64.rpm"
java --add-opens java.base/java.lang=ALL-UNNAMED \
    -Dgateway.configuration.file="$work/configuration.properties" -Dinstallation.repository.folder="$work/packages" \
    -cp "002_installation/target/installation-1.0-SNAPSHOT.jar:$(cat 002_installation/target/classpath.txt)" \
    com.emc.s3g.scaleio.services.installation.InstallationExample 127.0.0.1 127.0.0.2 Lia-pw1 "$work/EMC-ScaleIO-sds-1.32-277.0.rhel7.x86_64.rpm"
