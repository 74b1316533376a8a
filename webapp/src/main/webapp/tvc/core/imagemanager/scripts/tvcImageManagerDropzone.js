/*
 * The image manager's upload page: the files dropped on div#dropzone, and the files chosen in the
 * page's upload form, are posted to the form's action (imgPerformUpload, PerformUpload) one request a
 * file, one after the other, since the action checks in one file per field name. Each answer, the
 * checked-in file (JSON) or the "TVCError: ..." text, is shown in the zone.
 */
(function() {
	var zone = document.getElementById('dropzone');
	var form = document.querySelector('form[enctype="multipart/form-data"]');

	function upload(files, i) {
		if (i >= files.length) {
			return;
		}
		var data = new FormData();
		data.append('file', files[i]);
		var req = new XMLHttpRequest();
		req.open('POST', form.action);
		req.setRequestHeader('Accept', 'application/json');
		req.onload = function() {
			var p = zone.appendChild(document.createElement('p'));
			if (req.responseText.indexOf('TVCError:') == 0) {
				p.textContent = req.responseText;
			} else {
				var file = JSON.parse(req.responseText)[0];
				var img = p.appendChild(document.createElement('img'));
				img.src = file.thumbnail_url;
				p.appendChild(document.createTextNode(' ' + file.name));
			}
			upload(files, i + 1);
		};
		req.send(data);
	}

	zone.ondragover = function(event) {
		event.preventDefault();
	};
	zone.ondrop = function(event) {
		event.preventDefault();
		upload(event.dataTransfer.files, 0);
	};
	form.onsubmit = function() {
		upload(form.file.files, 0);
		return false;
	};
})();
