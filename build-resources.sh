#!/usr/bin/env bash
# AARのクラスとリソースを展開し、Debianのaaptで R クラスと resources.ap_ を作る (mvn generate-sources から呼ばれる)
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
out=${1:-$base/target}
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aapt" "$out/generated-test-config/com/android/tools"
rm -rf "$out/aar-res"
mkdir -p "$out/aar-res"

# AARを展開: classes.jar(とlibs/*.jar)のクラスを classes へ
unpack() { # $1: aarフォルダ, $2: クラスの出力先, $3: リソースを使うか
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$out/aar-res/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF"
    if [ "$3" = yes ] && [ -d "$dir/res" ]; then
      # aapt v1 は <id name="x"/> を読めないので <item type="id"> に書き換える
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      pkgs="${pkgs:+$pkgs:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
      resdirs+=(-S "$dir/res")
    fi
  done
  rm -rf "$1"
}
pkgs=""
resdirs=()
unpack "$out/aars" "$out/classes" yes
unpack "$out/test-aars" "$out/test-classes" no

aapt package -f -m --auto-add-overlay ${pkgs:+--extra-packages "$pkgs"} \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -A "$base/src/main/assets" -I "$fw" \
  -J "$out/generated-sources/r" -F "$out/aapt/resources.ap_"

cat > "$out/generated-test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/aapt/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=lanlatix.jp.secondarchnew
PROPS
