# Run by the build with every AAR of the dependency tree: unpacks each into target/a/N and its classes
# into target/classes, then makes the app's and the libraries' R classes with one aapt run.
set -e
n=0; res=; pkgs=
mkdir -p target/classes target/r
for f; do
  n=$((n+1)); d=target/a/$n
  mkdir -p $d; unzip -qo "$f" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi; done
  if [ -d $d/res ]; then
    # Debian's aapt reads neither <id name=".."/> nor android:lStar (absent from its framework-res)
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/android:lStar"/android_lStar" format="float"/g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/r.apk --extra-packages ${pkgs#:}
