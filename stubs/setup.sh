#!/usr/bin/env bash
# Setting for the update host stand-in (stubs/UpdateServer.java): points update-security1.pinning.example
# at this machine and makes the stand-in's key and certificate. Run as root.
set -e
cd "$(dirname "$0")"
grep -qx '127.0.0.1 update-security1.pinning.example' /etc/hosts \
  || echo '127.0.0.1 update-security1.pinning.example' >> /etc/hosts
if [ ! -f server.p12 ]; then
  mkdir -p cert
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=update-security1.pinning.example -ext SAN=dns:update-security1.pinning.example,dns:localhost \
    -storetype PKCS12 -keystore server.p12 -storepass changeit
  keytool -exportcert -alias server -keystore server.p12 -storepass changeit -file cert/server.crt
  base64 -w0 cert/server.crt > server.b64
fi
