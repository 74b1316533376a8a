/*
 * The drop zones of the top panel forms (image drop zone, reference documents): the files dropped are posted to the
 * zone's action URL (imgPerformUpload, checkinAndConnect), then the form is reloaded from the refresh URL; an
 * answer of TVCError: (or checkinAndConnect's ERROR) shows the error message instead.
 */
function fileSelectHandlerHeader(event, formId, zoneId, actionUrl, refreshUrl, errorMsg) {
    fileDragHover(event, zoneId);
    var data = new FormData();
    $.each(event.dataTransfer.files, function(i, file) {
        data.append('file' + i, file);
    });
    $.ajax({type: 'POST', url: actionUrl, data: data, processData: false, contentType: false, dataType: 'text',
        success: function(answer) {
            if (/^(TVCError:|ERROR)/.test(answer)) {
                alert(errorMsg);
            } else {
                location.href = refreshUrl;
            }
        },
        error: function() { alert(errorMsg); }});
}

/* Files dragged over the zone (dragover) mark it; leaving it (dragleave, drop) unmarks it. */
function fileDragHover(event, zoneId) {
    event.preventDefault();
    $('#' + zoneId).toggleClass('hover', event.type == 'dragover');
}
