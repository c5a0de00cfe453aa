#!/bin/bash
# Starts the XMPP server the xmpp_helper channel talks to: Debian's ejabberd on 127.0.0.1:5222, domain
# localhost, c2s with STARTTLS (certificate for localhost in xmpp-localhost.pem, trusted by
# res/raw/xmpp), stream management, carbons, ping, MUC with MUC/Sub on conference.localhost; then
# registers the users the tests and a run log in with. For the tests' refusals it also listens on
# 127.0.0.1:5223 without STARTTLS and serves a second domain, other.localhost, whose certificate
# is the one for localhost.
# Run as root (ejabberdctl drops to the ejabberd user). Running it again while the server is up is fine.
# Config for a run: hostName 127.0.0.1, hostPort 5222, domain localhost; users alice, bob, carol (password "secret").
set -e
DIR=/tmp/xmpp-server
USERS="alice bob carol"
PASSWORD=secret
mkdir -p "$DIR/spool" "$DIR/logs"
cat > "$DIR/ejabberd.yml" <<'YML'
hosts:
  - localhost
  - other.localhost
certfiles:
  - /tmp/xmpp-server/server.pem
loglevel: warning
log_rotate_count: 0
listen:
  -
    port: 5222
    ip: "127.0.0.1"
    module: ejabberd_c2s
    max_stanza_size: 262144
    access: c2s
    starttls: true
  -
    port: 5223
    ip: "127.0.0.1"
    module: ejabberd_c2s
    access: c2s
auth_method: internal
auth_password_format: plain
acl:
  local:
    user_regexp: ""
access_rules:
  local:
    allow: local
  c2s:
    allow: all
  muc_create:
    allow: local
api_permissions:
  "console commands":
    from:
      - ejabberd_ctl
    who: all
    what: "*"
shaper_rules:
  max_user_sessions: 10
  max_user_offline_messages: 100
modules:
  mod_carboncopy: {}
  mod_disco: {}
  mod_muc:
    host: "conference.@HOST@"
    access: all
    access_create: muc_create
    access_persistent: muc_create
    default_room_options:
      allow_subscription: true
      persistent: true
  mod_offline: {}
  mod_ping: {}
  mod_roster: {}
  mod_stream_mgmt:
    resend_on_timeout: if_offline
YML
cat > "$DIR/ejabberdctl.cfg" <<CFG
ERLANG_NODE=xmpptest@localhost
EJABBERD_PID_PATH=$DIR/ejabberd.pid
CFG
cp /etc/ejabberd/inetrc "$DIR/inetrc"
cp "$(dirname "$0")/xmpp-localhost.pem" "$DIR/server.pem"
chown -R ejabberd:ejabberd "$DIR"
ctl() { ejabberdctl --config-dir "$DIR" --spool "$DIR/spool" --logs "$DIR/logs" "$@"; }
if ! ctl status >/dev/null 2>&1; then
  # A Debian ejabberd started from /etc/ejabberd at install would hold port 5222: stop it first.
  if ejabberdctl status >/dev/null 2>&1; then ejabberdctl stop; sleep 3; fi
  ctl start
  ctl started || { echo "ejabberd did not start; see $DIR/logs" >&2; exit 1; }
fi
# Waits until c2s answers on 5222.
for _ in $(seq 1 30); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
  sleep 1
done
(exec 3<>/dev/tcp/127.0.0.1/5222) || { echo "ejabberd does not answer on 127.0.0.1:5222" >&2; exit 1; }
for host in localhost other.localhost; do
  registered=$(ctl registered_users $host)
  for u in $USERS; do
    grep -qx "$u" <<<"$registered" || ctl register "$u" $host "$PASSWORD"
  done
done
echo "ejabberd is up on 127.0.0.1:5222 (domain localhost); users: $USERS, password: $PASSWORD"
