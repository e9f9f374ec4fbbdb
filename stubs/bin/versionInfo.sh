#!/bin/sh
# Stand-in for the application server's own version tool, $WAS_HOME/bin/versionInfo.sh, which
# belongs to the host program and is not here; the start copies it to $WAS_HOME/bin.
# InfoServiceImpl.getVersions runs it and takes, as the host's version, the "Version" line that
# follows the "Name" line naming the application server. The version printed is a stand-in value.
echo "Name      IBM WebSphere Application Server"
echo "Version   0.0.0.0-stand-in"
