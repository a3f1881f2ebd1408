# Unpacks the AARs ($2: ';'-separated paths in repository $1) onto the class path; aapt links the resources.
mkdir -p target/aar target/generated-sources/r
IFS=';' read -ra aars <<< "$2"
for aar in "${aars[@]}"; do
  folder=target/aar/$(basename "$aar" .aar)
  unzip -qo "$1/$aar" -d "$folder" && unzip -qo "$folder/classes.jar" -d target/classes || exit 1
  [ -d "$folder/res" ] || continue
  grep -rl '<id name=' "$folder/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g'
  resources+=(-S "$folder/res")
  packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$folder/AndroidManifest.xml"):
done
exec aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --custom-package common --extra-packages "$packages" -F target/resources.ap_
