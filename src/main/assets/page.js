// Filled in by the app once a page has loaded (PrivacyActivity): company, app name, VIP content, ad notice.
function fill(cls, text) {
  var nodes = document.getElementsByClassName(cls);
  for (var i = 0; i < nodes.length; i++) nodes[i].textContent = text;
}
function setCompany(name) { fill('company', name); }
function textModify(name) { fill('app', name); }
function setVipContent(text) { fill('vip', text); }
function setNotice(text) { fill('notice', text); }
