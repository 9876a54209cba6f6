#!/usr/bin/env bash
# run.sh start | test: builds the project, prepares an Eclipse 4.31 runtime from the built jars
# (target/runtime), starts the stand-in servers and opens the workbench with the Cloud Profile view.
# "test" does the same under the current DISPLAY with the test bundle, which runs the tests inside
# the workbench and ends with a line "N passed, N failed".
set -euo pipefail
MODE=${1:-start}
ROOT=$(cd "$(dirname "$0")" && pwd)
RT=${DBAAS_RUNTIME:-$ROOT/target/runtime}
ARCH=$(uname -m); [ "$ARCH" = aarch64 ] && PLATFORM=gtk.linux.aarch64 || PLATFORM=gtk.linux.x86_64
MVN="mvn -B -q -Dosgi.platform=$PLATFORM"

build() {
	rm -rf "$RT"; mkdir -p "$RT/jars" "$RT/plugins" "$RT/tools"
	mkdir -p "$ROOT/target"
	(cd "$ROOT" && flock "$ROOT/target/build.lock" $MVN package dependency:copy-dependencies -DoutputDirectory="$RT/jars" -DincludeScope=runtime \
		&& flock "$ROOT/target/build.lock" $MVN -N org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:6.4.1 -DoutputDirectory="$RT/tools")
	cp "$ROOT"/tests/target/*.jar "$RT/jars/"
}

# wrap JAR BSN VERSION [extra bnd lines]: makes an OSGi bundle of a jar that has no usable manifest
wrap() {
	local jar=$1 bsn=$2 ver=$3 props=$RT/tools/$2.bnd
	printf 'Bundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: *;version=%s\nImport-Package: *;resolution:=optional\n%s\n' \
		"$bsn" "$ver" "$ver" "${4:-}" > "$props"
	java -jar "$RT"/tools/biz.aQute.bnd-*.jar wrap -p "$props" -o "$RT/plugins/$bsn.jar" "$jar" > /dev/null
}

plugins() {
	for jar in "$RT"/jars/*.jar; do
		local name=$(basename "$jar")
		case "$name" in
			batik-*) local b=${name%-1.17.jar}; wrap "$jar" "org.apache.batik.${b#batik-}" 1.17.0 ;;
			xmlgraphics-commons-*) wrap "$jar" org.apache.xmlgraphics 2.9.0 ;;
			commons-logging-*) wrap "$jar" org.apache.commons.logging 1.0.4 ;;
			xml-apis-ext-*) wrap "$jar" org.w3c.css.sac 1.3.0 ;;
			commons-jxpath-*) wrap "$jar" org.apache.commons.jxpath 1.3.0 ;;
			icu4j-*) wrap "$jar" com.ibm.icu 74.2.0 ;;
			lucene-core-*) wrap "$jar" org.apache.lucene.core 3.6.2 ;;
			org.eclipse.osgi-*) cp "$jar" "$RT/org.eclipse.osgi.jar" ;;
			*) if unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | grep '^Bundle-SymbolicName' > /dev/null; then cp "$jar" "$RT/plugins/"; fi ;;
		esac
	done
}

config() { # config DIR [test]
	local dir=$1 list=""
	mkdir -p "$dir"
	for jar in "$RT"/plugins/*.jar; do
		local name=$(basename "$jar") entry="reference:file:$jar"
		case "$name" in
			*.tests-*) [ "${2:-}" = test ] || continue ;;
			org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) entry="$entry@2:start" ;;
			org.eclipse.core.runtime-*) entry="$entry@start" ;;
		esac
		list="$list${list:+,}$entry"
	done
	cat > "$dir/config.ini" <<CFG
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
osgi.startLevel=6
eclipse.application=org.eclipse.ui.ide.workbench
osgi.instance.area=file:$RT/workspace-${2:-start}
osgi.checkConfiguration=true
CFG
}

# server: the DBaaS REST service stand-in with its H2 databases, one seeded service, and the
# settings file for one cloud connection pointing at it
server() {
	local h2=$(ls "$RT"/jars/h2-*.jar) log=$RT/server.log
	java -cp "$(ls "$RT"/jars/oracle.eclipse.tools.dbaas.server-*.jar):$h2" oracle.eclipse.tools.dbaas.server.DbcsServer \
		--port "$REST_PORT" --db-port "$DB_PORT" --instance "$SERVICE" > "$log" 2>&1 &
	SERVER=$!
	trap 'kill $SERVER 2>/dev/null || true' EXIT
	for _ in $(seq 100); do grep -q 'DBCS stand-in' "$log" && break; sleep 0.2; done
	mkdir -p "$RT/profiles"
	cat > "$RT/profiles/cloud.xml" <<XML
<ICloudProfile>
  <Name>Oracle Cloud</Name><RestUrl>http://127.0.0.1:$REST_PORT</RestUrl><IdentityDomain>mydomain</IdentityDomain>
  <UserName>cloud.admin</UserName><Password>Welcome1#</Password><DbaasAdmin>true</DbaasAdmin>
</ICloudProfile>
XML
}

REST_PORT=${DBAAS_REST_PORT:-7080}
DB_PORT=${DBAAS_DB_PORT:-1521}
SERVICE=${DBAAS_SERVICE:-demodb}
build
plugins
server
JAVA="java -Doracle.eclipse.tools.cloud.profiles=$RT/profiles"
if [ "$MODE" = test ]; then
	config "$RT/config-test" test
	rm -f "$RT/test-result"
	GDK_BACKEND=x11 $JAVA -Ddbaas.tests.result="$RT/test-result" -Ddbaas.tests.only="${DBAAS_TESTS:-}" \
		-jar "$RT/org.eclipse.osgi.jar" -configuration "$RT/config-test" -data "$RT/workspace-test" -consoleLog -clean || true
	[ "$(cat "$RT/test-result" 2>/dev/null)" = 0 ]
else
	config "$RT/config"
	GDK_BACKEND=x11 $JAVA -jar "$RT/org.eclipse.osgi.jar" -configuration "$RT/config" -data "$RT/workspace-start" -consoleLog
fi
