#!/bin/sh
# Starts the agent: the server runs "sh <SKLM_INSTALL_DIR>/agent/agentStarter.sh <WAS_HOME>" in
# this folder (MultiMasterServiceImpl.startAgentService). The launcher starts SKLMAgent in a JVM
# of its own; the classes come from CLASSPATH.
WAS_HOME="$1"
export WAS_HOME
exec java com.ibm.sklm.agent.launcher.SKLMAgentLauncher
