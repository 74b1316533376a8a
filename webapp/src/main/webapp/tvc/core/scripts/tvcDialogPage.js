/*
 * The footer buttons of a dialog page (DialogPageRenderer, core:page): Done and Apply post the page's
 * form (submitForm), Next posts it on to the next step, Previous goes back a step. A page that needs
 * more declares its own functions of the same names after this script.
 */
function submitForm() {
    document.forms[0].submit();
}

function apply() {
    submitForm();
}

function next() {
    submitForm();
}

function previous() {
    history.back();
}
