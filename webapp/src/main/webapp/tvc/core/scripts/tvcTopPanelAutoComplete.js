/*
 * updateAutocompleteField: an autocomplete field of a top panel form (jquery.tvcselectize.js) is saved as
 * updateField saves an input, with the value selected.
 */
function updateAutocompleteField(inputId, success, error) {
    updateField(inputId, success, error);
}
