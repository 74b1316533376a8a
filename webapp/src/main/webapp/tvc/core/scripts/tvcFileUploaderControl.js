/*
 * The file uploader control (FileUploaderControlTag, table fu-fileEntries_NAME with maxFileCount):
 * tvc.fileUploader.attach(name, first) adds a row with a file input; the chosen file is posted under
 * a new id (fileUploader.getNewFileId) to tvcFileUploadTargetURL?fileId=ID (FileUploadAction) and its
 * state polled every tvcFileUploadPollInterval ms (fileUploader.isCompleted); the row keeps the
 * hidden input fileId_NAME that the form posts. tvc.fileUploader.remove(name, fileId) drops the file
 * (fileUploader.remove) and its row. tvcFileUploadMessages: wait for completion, cancelled,
 * completed, uploading, remove.
 */
var tvc = window.tvc || (window.tvc = {});

tvc.fileUploader = {
    attach: function(name, first) {
        var table = document.getElementById('fu-fileEntries_' + name);
        var row = table.tBodies[0].insertRow(-1);
        row.insertCell(-1).className = 'fu-text';
        row.cells[0].textContent = table.tBodies[0].rows.length + '.';
        var input = document.createElement('input');
        input.type = 'file';
        input.onchange = function() {
            tvc.fileUploader.upload(name, row, input);
        };
        row.insertCell(-1).appendChild(input);
        tvc.fileUploader.showLinks(name);
    },

    upload: function(name, row, input) {
        var fileId = fileUploader.getNewFileId();
        row.id = 'fu-fileEntry_' + fileId;
        row.cells[1].className = 'fu-text';
        row.cells[1].textContent = input.files[0].name;
        var hidden = document.createElement('input');
        hidden.type = 'hidden';
        hidden.name = 'fileId_' + name;
        hidden.value = fileId;
        row.cells[1].appendChild(hidden);
        var status = row.insertCell(-1);
        status.className = 'fu-text';
        status.id = 'fu-status_' + fileId;
        status.textContent = '(' + tvcFileUploadMessages[3] + ')';
        var remove = document.createElement('a');
        remove.className = 'fu-text fu-link';
        remove.textContent = tvcFileUploadMessages[4];
        remove.onclick = function() {
            tvc.fileUploader.remove(name, fileId);
        };
        row.insertCell(-1).appendChild(remove);
        var data = new FormData();
        data.append('file', input.files[0]);
        var req = new XMLHttpRequest();
        req.open('POST', tvcFileUploadTargetURL + '?fileId=' + encodeURIComponent(fileId), true);
        req.send(data);
        var poll = setInterval(function() {
            if (fileUploader.isCompleted(fileId)) {
                clearInterval(poll);
                status.textContent = '(' + tvcFileUploadMessages[2] + ')';
            }
        }, tvcFileUploadPollInterval);
    },

    remove: function(name, fileId) {
        fileUploader.remove(fileId);
        var row = document.getElementById('fu-fileEntry_' + fileId);
        row.parentNode.removeChild(row);
        tvc.fileUploader.showLinks(name);
    },

    /* "attach" with no file, "attach another" below the maxFileCount (written while below it) */
    showLinks: function(name) {
        var table = document.getElementById('fu-fileEntries_' + name);
        var count = table.tBodies[0].rows.length;
        var attach = document.getElementById('fu-attach_' + name);
        var another = document.getElementById('fu-attachAnother_' + name);
        if (attach) {
            attach.style.display = count == 0 ? '' : 'none';
            another.style.display = count > 0 && count < table.getAttribute('maxFileCount') ? '' : 'none';
        }
    }
};
