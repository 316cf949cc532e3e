#!/bin/bash
# Lays out the runnable IDE: assemble.sh <outside jars> <the project's and stubs' bundles> <install dir>
# <install>/plugins: every outside jar with a Bundle-SymbolicName (the pinned Eclipse 4.26 bundles), the OSGi
# builds of Debian 12 for what Maven Central serves only as plain jars, the project's and stubs' bundles;
# <install>/configuration/config.ini lists them all (ours started at launch); <install>/start.sh starts it.
set -euo pipefail
shopt -s nullglob
jars=$1 ours=$2 out=$3 here=$(cd "$(dirname "$0")" && pwd)
rm -rf "$out"
mkdir -p "$out/plugins" "$out/configuration"
cp -r "$here/dist/." "$out/"    # start.sh and whatever else goes to the install as-is
mkdir -p "$out/common/tcf"      # the device-agent stand-in goes here: <install>/common/tcf/siagent

bsn() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p'; }

for j in "$jars"/*.jar; do
  case $(basename "$j") in
    commons-jxpath-*|org.eclipse.osgi.services-*) ;;  # Debian's jxpath build is used; services wants more bundles
    jakarta.annotation-api-*)                         # e4.core.di requires bundle javax.annotation
      cp "$j" "$out/plugins/javax.annotation.jar"
      printf 'Bundle-SymbolicName: javax.annotation\n' > "$out/bsn.mf"
      jar ufm "$out/plugins/javax.annotation.jar" "$out/bsn.mf" 2>/dev/null
      rm "$out/bsn.mf" ;;
    *) if [ -n "$(bsn "$j")" ]; then cp "$j" "$out/plugins/"; fi ;;  # plain jars (batik, javax.inject, ...) stay out
  esac
done

# OSGi builds from Debian 12 (libbatik-java libxmlgraphics-commons-java libcommons-jxpath-java
# libatinject-jsr330-api-java); those without a Bundle-SymbolicName stay out.
for n in batik-css batik-util batik-i18n batik-constants batik-shared-resources batik-gui-util \
         xmlgraphics-commons commons-jxpath atinject-jsr330-api; do
  j=/usr/share/java/$n.jar
  [ -f "$j" ] || { echo "missing $j: apt-get install libbatik-java libxmlgraphics-commons-java libcommons-jxpath-java libatinject-jsr330-api-java" >&2; exit 1; }
  if [ -n "$(bsn "$j")" ]; then cp "$(readlink -f "$j")" "$out/plugins/$n.jar"; fi
done

# The project's and stubs' bundles, started at launch so that an unresolved one or a failing activator is logged.
started=" "
for j in "$ours"/*.jar; do
  case $(basename "$j") in  # the device-agent stand-in is no bundle: it goes beside its launcher script
    siagent-*.jar) cp "$j" "$out/common/tcf/siagent.jar"; continue ;;
  esac
  cp "$j" "$out/plugins/"
  if ! unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Fragment-Host:'; then started+="$(basename "$j") "; fi
done

# config.ini: every bundle by reference, relative to plugins/ (the framework's folder)
{
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "osgi.framework=file\:plugins/$(cd "$out/plugins" && ls org.eclipse.osgi-[0-9]*.jar)"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "osgi.framework.extensions=reference\\:file\\:$(cd "$out/plugins" && ls org.eclipse.osgi.compatibility.state-*.jar)"
  echo "eclipse.p2.data.area=@config.dir/../p2"
  echo "eclipse.p2.profile=studio"
  echo "osgi.clean=true"
  printf 'osgi.bundles='
  sep=
  for j in "$out"/plugins/*.jar; do
    f=$(basename "$j")
    case $(bsn "$j") in
      org.eclipse.osgi|org.eclipse.osgi.compatibility.state) continue ;;
      org.apache.felix.scr) s='@1\:start' ;;
      org.eclipse.equinox.common|org.eclipse.equinox.event) s='@2\:start' ;;
      org.eclipse.core.runtime) s='@start' ;;
      *) if [[ $started == *" $f "* ]]; then s='@start'; else s=; fi ;;
    esac
    printf '%sreference\\:file\\:%s%s' "$sep" "$f" "$s"
    sep=$',\\\n  '
  done
  echo
} > "$out/configuration/config.ini"

# A p2-managed install, so that the installer can add and remove features: a roaming profile "studio" (p2
# rewrites its paths to the install folder at start) and an empty bundle pool at the install root.
arch=$(case $(uname -m) in aarch64|arm64) echo aarch64;; *) echo x86_64;; esac)
mkdir -p "$out/p2/org.eclipse.equinox.p2.engine/profileRegistry/studio.profile"
cat > "$out/p2/org.eclipse.equinox.p2.engine/profileRegistry/studio.profile/1.profile" <<EOF
<?xml version='1.0' encoding='UTF-8'?>
<?profile version='1.0.0'?>
<profile id='studio' timestamp='1'>
  <properties size='5'>
    <property name='org.eclipse.equinox.p2.installFolder' value='/'/>
    <property name='org.eclipse.equinox.p2.cache' value='/'/>
    <property name='org.eclipse.equinox.p2.roaming' value='true'/>
    <property name='org.eclipse.update.install.features' value='true'/>
    <property name='org.eclipse.equinox.p2.environments' value='osgi.os=linux,osgi.ws=gtk,osgi.arch=$arch'/>
  </properties>
</profile>
EOF
cat > "$out/artifacts.xml" <<'EOF'
<?xml version='1.0' encoding='UTF-8'?>
<?artifactRepository version='1.1.0'?>
<repository name='bundle pool' type='org.eclipse.equinox.p2.artifact.repository.simpleRepository' version='1'>
  <properties size='1'>
    <property name='p2.timestamp' value='1'/>
  </properties>
  <mappings size='3'>
    <rule filter='(&amp; (classifier=osgi.bundle))' output='${repoUrl}/plugins/${id}_${version}.jar'/>
    <rule filter='(&amp; (classifier=binary))' output='${repoUrl}/binary/${id}_${version}'/>
    <rule filter='(&amp; (classifier=org.eclipse.update.feature))' output='${repoUrl}/features/${id}_${version}.jar'/>
  </mappings>
  <artifacts size='0'/>
</repository>
EOF
