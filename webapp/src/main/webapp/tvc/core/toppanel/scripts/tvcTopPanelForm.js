/*
 * Editing a top panel form (tvcTopPanelForm.jsp, tvcTopPanelFormCompact.jsp): a field's input, once left, is
 * checked as its attributes say (required, badChars, validation: the name of a page function given the value) and
 * saved through the topPanel service; the values it returns (the field and its linked fields) and the title are
 * written back to the page (the compact form's title and the panel page's). An autocomplete field
 * (jquery.tvcselectize.js) gives its selectize's value, since selectize leaves the field (onBlur) before it sets the
 * select's.
 */
function updateField(inputId, success, error) {
    var input = document.getElementById(inputId);
    var value = input.selectize ? input.selectize.getValue() : $(input).val();
    var label = input.getAttribute('label');
    var badChars = input.getAttribute('badChars') || '';
    var validation = input.getAttribute('validation');
    var message = null;
    if (input.getAttribute('required') == 'true' && value.trim() == '') {
        message = label + ': a value is required.';
    } else if ($.grep(value.split(''), function(c) { return badChars.indexOf(c) != -1; }).length > 0) {
        message = label + ': these characters are not allowed: ' + badChars;
    } else if (validation && !window[validation](value)) {
        message = label + ': the value is not valid.';
    }
    if (message) {
        alert(message);
        error(message);
        return;
    }
    topPanel.editField(input.getAttribute('topPanel'), input.getAttribute('topPanelForm'), input.getAttribute('field'),
        parseInt(input.getAttribute('cellValue'), 10), value, function(output, ok) {
            if (!ok) {
                error(output);
                return;
            }
            $.each(output.values, function(i, v) {
                var el = document.getElementById(v.id);
                if (el && el.selectize) {
                    el.selectize.setValue(v.value, true);
                } else if (el) {
                    $(el).val(v.displayValue);
                }
            });
            if (output.title != null) {
                $('span.title').add($('span.title', parent.document)).text(output.title);
            }
            success(false);
        });
}

/* A value chosen in the search popup (its SubmitURL calls top.opener.applyValue): set into the input, then saved. */
function applyValue(inputId, value) {
    $('#' + inputId).val(value);
    updateField(inputId, function() {}, function() {});
}

/* The type chosen in the type tree (its callback), as applyValue. */
function afterTypeSelect(inputId, type) {
    applyValue(inputId, type);
}

/* Opens the search (or type tree) popup at url. */
function openSearch(url) {
    window.open(url, 'tvcSearch', 'width=800,height=600,resizable=yes,scrollbars=yes');
}
