# Unpacks the AARs (main, then test: ';'-separated paths in the local repository $1) onto the
# class paths and links all resources with aapt into common.R, each library's R and resources.ap_.
mkdir -p target/aar target/generated-sources/r
unpack() {
  IFS=';' read -ra aars <<< "$1"
  for aar in "${aars[@]}"; do
    folder=target/aar/$(basename "$aar" .aar)
    unzip -qo "$repository/$aar" -d "$folder" && unzip -qo "$folder/classes.jar" -d "$2" -x 'META-INF/*' || exit 1
    [ "$2" = target/classes ] && [ -d "$folder/res" ] || continue
    grep -rl '<id name=' "$folder/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g'
    resources+=(-S "$folder/res")
    packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$folder/AndroidManifest.xml"):
  done
}
repository=$1
unpack "$2" target/classes
unpack "$3" target/test-classes
exec aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --custom-package common --extra-packages "$packages" -F target/resources.ap_
