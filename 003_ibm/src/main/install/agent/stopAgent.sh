#!/bin/sh
# Stops the agent: the server runs "sh <SKLM_INSTALL_DIR>/agent/stopAgent.sh <WAS_HOME>" in this
# folder (MultiMasterServiceImpl.stopAgentService) and returns its exit code. The classes come
# from CLASSPATH.
WAS_HOME="$1"
export WAS_HOME
exec java com.ibm.sklm.agent.SKLMStopAgent
