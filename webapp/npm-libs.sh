#!/usr/bin/env bash
# Script libraries the pages load, from their npm packages (npm pack NAME@VERSION), copied to the
# path the code loads them from under TARGET/libs, which the war and the page tests serve.
# One line a file: lib PACKAGE@VERSION FILE-IN-PACKAGE PATH-IN-WAR
set -eo pipefail
TARGET=$1
mkdir -p "$TARGET/npm" "$TARGET/libs"
lib() {
	local dir="$TARGET/npm/$1"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		local tgz
		tgz=$(cd "$dir" && npm pack --silent "$1" | tail -1)
		tar -xzf "$dir/$tgz" -C "$dir"
	fi
	mkdir -p "$(dirname "$TARGET/libs/$3")"
	cp "$dir/package/$2" "$TARGET/libs/$3"
}
lib moment@2.31.0 min/moment-with-locales.min.js tvc/core/scripts/moment-with-locales.min.js
lib pikaday@1.8.2 pikaday.js tvc/core/libs/pikaday/js/pikaday.js
lib pikaday@1.8.2 css/pikaday.css tvc/core/libs/pikaday/css/pikaday.css
lib selectize@0.12.6 dist/js/standalone/selectize.js tvc/core/libs/selectize/js/selectize.js
lib selectize@0.12.6 dist/css/selectize.bootstrap3.css tvc/core/libs/selectize/css/selectize.bootstrap3.css
lib jquery.cookie@1.4.1 jquery.cookie.js tvc/core/scripts/jquery-cookie.js
lib galleria@1.6.1 dist/galleria.min.js tvc/core/imagemanager/scripts/galleria/galleria.min.js
lib galleria@1.6.1 dist/themes/classic/galleria.classic.min.js tvc/core/imagemanager/styles/galleria/galleria.classic.min.js
lib galleria@1.6.1 dist/themes/classic/galleria.classic.css tvc/core/imagemanager/styles/galleria/galleria.classic.css
lib jquery-mousewheel@3.2.2 jquery.mousewheel.min.js tvc/core/imageflow/js/jquery.mousewheel.min.js
lib blueimp-file-upload@10.32.0 js/vendor/jquery.ui.widget.js tvc/core/imagemanager/scripts/jquery-fileupload/vendor/jquery.ui.widget.js
