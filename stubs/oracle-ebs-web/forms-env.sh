# Stand-in for the environment script of an EBS Forms server (an environment's
# CSSORACLEEBS_ENVIRONMENT_SCRIPT): sourced (argument "run") by the playback's scripts over SSH and
# by stubs/start for the EBS web stand-in. Exports FORMS_TRACE_DIR, the folder where the playback
# file and its log meet, which the SSH user and the web stand-in both write.
export FORMS_TRACE_DIR="${FORMS_TRACE_DIR:-/tmp/forms-trace}"
mkdir -p "$FORMS_TRACE_DIR"
if [ -O "$FORMS_TRACE_DIR" ]; then
  chmod 777 "$FORMS_TRACE_DIR"
fi
